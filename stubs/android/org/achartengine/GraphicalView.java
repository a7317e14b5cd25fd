/*
 * Stand-in for AChartEngine's chart view (see ChartFactory): it holds the dataset, renderer and
 * chart types it was made from and draws nothing.
 */
package org.achartengine;

import android.content.Context;
import android.view.View;

import org.achartengine.renderer.DefaultRenderer;

public class GraphicalView extends View {
	private final Object dataset;
	private final DefaultRenderer renderer;
	private final String[] types;

	public GraphicalView(Context context, Object dataset, DefaultRenderer renderer, String[] types) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.types = types;
	}

	public Object getDataset() {
		return dataset;
	}

	public DefaultRenderer getRenderer() {
		return renderer;
	}

	public String[] getTypes() {
		return types;
	}
}
