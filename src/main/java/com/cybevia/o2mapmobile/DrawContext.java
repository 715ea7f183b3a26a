/*
 * Carries per-frame render state through the draw passes: the current view, terrain, model,
 * matrices, lights, shader program, GPU resource cache and lighting, alpha-sort and per-element
 * visible-distance settings. It also queues textures to load and register, models split by draw
 * order, and drawables sorted by weight. ModelDrawMode records which pass is running. init resets
 * matrices, statistics, the visible-distance check and the mode, clear empties all five queues,
 * and resetContext resets only the shader program and the two texture queues.
 */
package com.cybevia.o2mapmobile;

import com.cybevia.o2mapmobile.drawable.Drawable;
import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.gpu.GPUResourceCache;
import com.cybevia.o2mapmobile.texture.Texture;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

public class DrawContext {
	private View currentView = null;
	private Terrain currentTerrain = null;
	private Model currentModel = null;
	/**
	 * Raw list, null until setCurrentLights is called.
	 */
	private List currentLights;
	private Matrix currentCameraMatrix;
	private Matrix currentModelMatrix;
	private Matrix currentPerspectiveMatrix;
	/**
	 * -1 means no program is recorded; the constructor and resetContext set it back to -1.
	 */
	private int currentShaderProgram;
	private GPUResourceCache currentGPUResourceCache;
	/**
	 * A PriorityQueue, so polling follows Texture's natural ordering, and adding a Texture that is
	 * not Comparable throws ClassCastException.
	 */
	private Queue<Texture> loadTextureList;
	private Queue<Texture> registerTextureList;
	/**
	 * Holds only models with a non-zero order, polled in Model's natural ordering.
	 */
	private Queue<Model> orderedDrawModels;
	private List<Model> unorderedDrawModels;
	/**
	 * Polled highest priority first, following WeightedDrawable.compareTo.
	 */
	private Queue<WeightedDrawable> sortedDrawables;
	private Statistics drawStatistics;
	private boolean useLighting;
	private boolean useAlphaSort;
	private boolean useCurrentElementVisibleDistanceCheck;
	private double currentElementMinVisibleDistanceSquared;
	private double currentElementMaxVisibleDistanceSquared;
	ModelDrawMode modelDrawMode;

	public static enum ModelDrawMode {
		COLLECT_TARGET,	//Drawable 자체를 관리하면서 Depth Sort 등을 위해 Drawable 을 수집하는 단계
		DRAW_TARGET,	//수집된 순서대로 draw 함수를 호춗하는 단계
		UPDATE_CONTEXT,	//텍스처 등원하는 중심부터 그리는 단계... 메모리 상태 (ex.texture loading/registering) 을 관리하는 작업만 수행한다.
		COLLECT_TEXTURE, //텍스쳐를 수집하는 단계
		NONE
	}

	/**
	 * The three matrices stay null until init or their setters run, so init must come before any
	 * read of them.
	 */
	public DrawContext(GPUResourceCache gpuResourceCache) {
		currentGPUResourceCache = gpuResourceCache;
		useLighting = true;
		drawStatistics = new Statistics();
		loadTextureList = new PriorityQueue<Texture>();
		registerTextureList = new PriorityQueue<Texture>();
		orderedDrawModels = new PriorityQueue<Model>();
		unorderedDrawModels = new ArrayList<Model>();
		sortedDrawables = new PriorityQueue<WeightedDrawable>();
		modelDrawMode = ModelDrawMode.NONE;
		currentShaderProgram = -1;
		useAlphaSort = false;
		useCurrentElementVisibleDistanceCheck = false;
		currentElementMinVisibleDistanceSquared = 0;
		currentElementMaxVisibleDistanceSquared = 0;
	}
	
	/**
	 * Leaves the queues, lights, view, terrain, model and shader program untouched; clear and
	 * resetContext handle those.
	 */
	public void init() {
		currentCameraMatrix = Matrix.IDENTITY;
		currentModelMatrix = Matrix.IDENTITY;
		currentPerspectiveMatrix = Matrix.IDENTITY;
		drawStatistics.clear();
		currentElementMinVisibleDistanceSquared = 0;
		currentElementMaxVisibleDistanceSquared = 0;
		useCurrentElementVisibleDistanceCheck = false;
		modelDrawMode = ModelDrawMode.NONE;		
	}
	
	/**
	 * Does not queue anything here; it passes the texture's ID straight to the GPU resource
	 * cache's putTexture.
	 */
	public void addDeleteTexture(Texture texture) {
		currentGPUResourceCache.putTexture(texture.getTextureID());
	}
	
	public void addLoadTexture(Texture texture) {
		loadTextureList.add(texture);
	}
	
	public void addRegisterTexture(Texture texture) {
		registerTextureList.add(texture);
	}

	public Queue<Texture> getLoadTextureList() {
		return loadTextureList;
	}

	public Queue<Texture> getRegisterTextureList() {
		return registerTextureList;
	}

	/**
	 * Does not reset the shader program, matrices or draw mode.
	 */
	public void clear() {
		loadTextureList.clear();
		registerTextureList.clear();
		orderedDrawModels.clear();
		unorderedDrawModels.clear();
		sortedDrawables.clear();
	}

	public void setUseAlphaSort(boolean useAlphaSort) {
		this.useAlphaSort = useAlphaSort;
	}

	public boolean isUseAlphaSort() {
		return useAlphaSort;
	}
	
	public void setModelDrawMode(ModelDrawMode modelDrawMode) {
		this.modelDrawMode = modelDrawMode;
	}
	
	public ModelDrawMode getModelDrawMode() {
		return this.modelDrawMode;
	}
	
	/**
	 * Order 0 goes to a plain list kept in insertion order; any other order, negative included,
	 * goes to the priority queue.
	 */
	public void addDrawModel(Model model) {
		if (model.getOrder() == 0) {	// 일반적인 모델의 경우 애초에 order 를 사용하지 않으므로 order 가 설정되지 않음
			unorderedDrawModels.add(model);
		}
		else {
			orderedDrawModels.add(model);
		}
	}
	
	public Queue<Model> getOrderedDrawModels() {
		return orderedDrawModels;
	}
	
	/**
	 * Returns the live list, so changes made through it change this context.
	 */
	public List getUnodredDrawModels() {
		return unorderedDrawModels;
	}
	
	public View getCurrentView() {
		return currentView;
	}
	
	public void setCurrentView(View view) {
		this.currentView = view;
	}
	
	public Terrain getCurrentTerrain() {
		return currentTerrain;
	}
	
	public void setCurrentTerrain(Terrain terrain) {
		this.currentTerrain = terrain;
	}
	
	public Model getCurrentModel() {
		return currentModel;
	}
	
	public void setCurrentModel(Model model) {
		this.currentModel = model;
	}
	
	public Matrix getCurrentCameraMatrix() {
		return currentCameraMatrix;
	}
	
	public void setCurrentCameraMatrix(Matrix matrix) {
		this.currentCameraMatrix = matrix;
	}
	
	public Matrix getCurrentModelMatrix() {
		return currentModelMatrix;
	}
	
	public void setCurrentModelMatrix(Matrix matrix) {
		this.currentModelMatrix = matrix;
	}
	
	public Matrix getCurrentPerspectiveMatrix() {
		return currentPerspectiveMatrix;
	}
	
	public void setCurrentPerspectiveMatrix(Matrix matrix) {
		this.currentPerspectiveMatrix = matrix;
	}
	
	public GPUResourceCache getCurrentGPUResourceCache() {
		return currentGPUResourceCache;
	}
	
	public void setCurrentGPUResourceCache(GPUResourceCache current) {
		this.currentGPUResourceCache = current;
	}
	
	public List getCurrentLights() {
		return currentLights;
	}
	
	public void setCurrentLights(List currentLights) {
		this.currentLights = currentLights;
	}

	public boolean isUseLighting() {
		return useLighting;
	}
	
	public void setUseLighting(boolean flag) {
		this.useLighting = flag;
	}
	
	/**
	 * Keeps the model queues and the sorted drawables, unlike clear.
	 */
	public void resetContext() {
		currentShaderProgram = -1;
		loadTextureList.clear();
		registerTextureList.clear();
	}
	
	public int getCurrentShaderProgram() {
		return currentShaderProgram;
	}
	
	public void setCurrentShaderProgram(int current) {
		currentShaderProgram = current;
	}
	
	public Statistics getDrawStatistics() {
		return drawStatistics;
	}

	public Queue<WeightedDrawable> getSortedDrawables() {
		return sortedDrawables;
	}
	
	public void addSortedDrawable(double weight, Drawable drawable) {
		sortedDrawables.add(new WeightedDrawable(drawable, weight));
	}
	
	public void setUseCurrentElementVisibleDistanceCheck(boolean flag) {
		this.useCurrentElementVisibleDistanceCheck = flag;
	}
	
	/**
	 * The values are stored as given, so callers pass squared distances: a range of 10 to 100 is
	 * passed as 100 and 10000.
	 */
	public void setCurrentElementVisibleDistanceSquared(double minDistance, double maxDistance) {
		currentElementMinVisibleDistanceSquared = minDistance;
		currentElementMaxVisibleDistanceSquared = maxDistance;
	}
	
	public boolean isUseCurrentElementVisibleDistanceCheck() {
		return useCurrentElementVisibleDistanceCheck;
	}
	
	public double getCurrentElementMinVisibleDistanceSquared() {
		return currentElementMinVisibleDistanceSquared;
	}

	public double getCurrentElementMaxVisibleDistanceSquared() {
		return currentElementMaxVisibleDistanceSquared;
	}
	
	public static class WeightedDrawable implements Comparable<WeightedDrawable> {

		private final double priority;
		private final Drawable drawable;
		
		public WeightedDrawable(Drawable drawable, double priority) {
			this.drawable = drawable;
			this.priority = priority;
		}
		
		public Drawable getDrawable() {
			return drawable;
		}
		
		public double getPriority() {
			return priority;
		}
		
		/**
		 * Never returns 0: for priorities 5 and 2 the 5 compares lower and is polled first, and
		 * two equal priorities each compare greater, so ties fall in no fixed order.
		 */
		@Override
		public int compareTo(WeightedDrawable another) {
			return priority > another.priority ? -1 : 1;
		}
		
	}
}
