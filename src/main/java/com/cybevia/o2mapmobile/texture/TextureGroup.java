/*
 * Interface for a disposable holder of textures, with indexed access, adding, and resetting GL
 * state.
 */
package com.cybevia.o2mapmobile.texture;

import com.cybevia.o2mapmobile.Disposable;

/**
 * TextureGroup 은 Texture를 Holding하는 객체이다.
 */
public interface TextureGroup extends Disposable {

	public int size();

	public Texture getTexture(int index);

	public Texture getProperTexture(int index);
	
	public void addTexture(Texture texture);
	
	public void resetContext();

}
