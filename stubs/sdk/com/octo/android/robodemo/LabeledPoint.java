/*
 * STAND-IN for RoboDemo (com.octo.android.robodemo; Maven Central has no jar of it): a point of a
 * guide, the centre of a view on the screen with its label. Parcelable, so it travels in the
 * intent that starts a DemoActivity.
 */
package com.octo.android.robodemo;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class LabeledPoint implements Parcelable {

	final int x;
	final int y;
	final String text;

	public LabeledPoint(View view, String text) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		this.x = location[0] + view.getWidth() / 2;
		this.y = location[1] + view.getHeight() / 2;
		this.text = text;
	}

	LabeledPoint(Parcel in) {
		x = in.readInt();
		y = in.readInt();
		text = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(x);
		out.writeInt(y);
		out.writeString(text);
	}

	public static final Parcelable.Creator<LabeledPoint> CREATOR = new Parcelable.Creator<LabeledPoint>() {
		@Override
		public LabeledPoint createFromParcel(Parcel in) {
			return new LabeledPoint(in);
		}

		@Override
		public LabeledPoint[] newArray(int size) {
			return new LabeledPoint[size];
		}
	};
}
