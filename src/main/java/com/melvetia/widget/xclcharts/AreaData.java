package com.melvetia.widget.xclcharts;

import com.melvetia.widget.xclcharts.renderer.XEnum;

import java.util.List;

/** One area line of a chart: its label, its values (one per category), line and fill colour. */
public class AreaData {

	public final String label;
	public final List<Double> values;
	public final int lineColor;
	public final int areaColor;
	public XEnum.DotStyle dotStyle;

	public AreaData(String label, List<Double> values, int lineColor, int areaColor) {
		this.label = label;
		this.values = values;
		this.lineColor = lineColor;
		this.areaColor = areaColor;
	}

	/** Sets how the points are marked. */
	public void setDotStyle(XEnum.DotStyle style) {
		dotStyle = style;
	}
}
