package com.melvetia.widget.xclcharts.renderer;

/** Chart options. */
public class XEnum {

	/** How the points of a line are marked; HIDE draws no mark. */
	public enum DotStyle {
		HIDE
	}
}
