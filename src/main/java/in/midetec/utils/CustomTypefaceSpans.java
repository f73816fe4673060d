/*
 * Draws and measures spanned text with a supplied Typeface object instead of a family looked up by
 * name; the family string goes only to the parent span. A static Parcelable creator builds spans
 * from a parcel through the parcel constructor.
 */
package in.midetec.utils;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpans extends TypefaceSpan implements Parcelable{

	Typeface typeface;

	public CustomTypefaceSpans(String family, Typeface type) {
		super(family);
		typeface = type;
	}

	public CustomTypefaceSpans(Parcel src) {
		super(src);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setTypeface(typeface);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		// Measuring with the same typeface used for drawing keeps layout widths in line with the
		// drawn glyphs.
		paint.setTypeface(typeface);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
    
	 public static final Parcelable.Creator<CustomTypefaceSpans> CREATOR 
	    = new Parcelable.Creator<CustomTypefaceSpans>() {
		    public CustomTypefaceSpans createFromParcel(Parcel in) {
		        return new CustomTypefaceSpans(in);
		    }
		
		    public CustomTypefaceSpans[] newArray(int size) {
		        return new CustomTypefaceSpans[size];
		    }
		};
}
