/*
 * Holds the settings of one light source: an on/off flag, ambient, diffuse and specular colors,
 * and a vector that is read as a direction or as a position. The two geometry setters also set the
 * directional flag, so isDirectional tells how getPosition's vector should be read.
 */
package com.cybevia.o2mapmobile.light;

import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.util.Color;

public class Light {
	
	/**
	 * The field itself defaults to false, but the constructor sets it to true, so every new light
	 * starts switched on.
	 */
	private boolean use;
	/** 방향광 여부 */
	private boolean directional = true;
	/** 광원 위치 */
	private Vector position = new Vector(0.0, 1.0, 0.0);
	/** 환경광 */
	private Color ambient = Color.WHITE;
	/** 분산광 */
	private Color diffuse = Color.WHITE;
	/** 반사광 */
	private Color specular = Color.WHITE;
	
	public Light() {
		this.use = true;
	}
	

	public Color getAmbient() {
		return ambient;
	}

	public Color getDiffuse() {
		return diffuse;
	}

	public Color getSpecular() {
		return specular;
	}

	public void setAmbient(Color ambient) {
		this.ambient = ambient;
	}

	public void setDiffuse(Color diffuse) {
		this.diffuse = diffuse;
	}

	public void setSpecular(Color specular) {
		this.specular = specular;
	}


	public boolean isDirectional() {
		return directional;
	}

	public Vector getPosition() {
		return position;
	}

	/** 방향성 광원 정의 */
	public void setDirectionalLight(Vector position) {
		// Both geometry setters reject null instead of storing it, so getPosition never returns
		// null.
		if (position == null) throw new IllegalArgumentException();
		
		directional = true;
		// A directional vector is stored as the result of normalize3, while a point light keeps
		// its vector as given, because there it is a real location.
		this.position = position.normalize3();
	}
	
	/** 일반 광원 정의 */
	public void setPointLight(Vector position) {
		if (position == null) throw new IllegalArgumentException();
		
		directional = false;
		this.position = position;
	}


	public boolean isUse() {
		return use;
	}


	public void setUse(boolean use) {
		this.use = use;
	}

}
