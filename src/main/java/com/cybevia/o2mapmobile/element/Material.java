/*
 * Holds lighting and transparency settings for a render info; defaults are white colors, shininess
 * 0, lighting off and opaque.
 */
package com.cybevia.o2mapmobile.element;

import com.cybevia.o2mapmobile.util.Color;

public class Material {

	private boolean useLight=false;
	/**
	 * The defaults share the Color.WHITE instance, and the setters store the given reference as
	 * is.
	 */
	private Color ambient = Color.WHITE;
	private Color diffuse = Color.WHITE;
	private Color specular = Color.WHITE;
	private int shininess = 0;
	private boolean transparent = false;
	
	public Material() {
	}
	public boolean isUseLight() {
		return useLight;
	}
	public void setUseLight(boolean useLight) {
		this.useLight = useLight;
	}
	public Color getAmbient() {
		return ambient;
	}
	public void setAmbient(Color ambient) {
		this.ambient = ambient;
	}
	public Color getDiffuse() {
		return diffuse;
	}
	public void setDiffuse(Color diffuse) {
		this.diffuse = diffuse;
	}
	public Color getSpecular() {
		return specular;
	}
	public void setSpecular(Color specular) {
		this.specular = specular;
	}
	public int getShininess() {
		return shininess;
	}
	public void setShininess(int shininess) {
		this.shininess = shininess;
	}
	
	
	
	
	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}
	public boolean isTransparent() {
		return transparent;
	}
	
	

}
