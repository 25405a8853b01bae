package com.melvetia.widget.xclcharts;

/** The legend of an AreaChart: the series labels at the top right, unless hidden. */
public class PlotLegend {

	boolean visible = true;
	boolean boxVisible = true;

	/** Hides the legend. */
	public void hide() {
		visible = false;
	}

	/** Hides the legend's box. */
	public void hideBox() {
		boxVisible = false;
	}
}
