/*
 * Joins StyledSegment texts into one SpannableString, colouring each segment's range and bolding
 * the ones flagged. Segments are added in order, and build computes each range from the running
 * total of earlier lengths.
 */
package com.talsaro.sporti.api;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;

public class SpannableTextBuilder {
     List<StyledSegment> segments;

    private SpannableTextBuilder() {
        this.segments = new ArrayList<StyledSegment>();
    }

    public static SpannableTextBuilder create() {
        return new SpannableTextBuilder();
    }
    /*
    *
    * check the segment is valid
    * */
    public void addSegment(StyledSegment segment) {
        // Segments with null or empty text or colour 0 are dropped without notice; 0 is fully
        // transparent in ARGB, so that colour cannot be used.
        if (segment == null || segment.text == null || segment.length < 1 || segment.color == 0) return;

        this.segments.add(segment);
        return;
    }

    /*
    * build the segment as a string
    *
    * */
    public SpannableString build() {
        StringBuilder sb = new StringBuilder();
        if (segments == null) return new SpannableString(sb.toString());
        for (int i = 0; i < segments.size(); ++i) {
            sb.append(segments.get(i).text);
        }

        SpannableString spanString = new SpannableString(sb.toString());
        // seg is the running start offset; e.g. "Hi" then "there" get the ranges [0,2) and [2,7).
        int seg = 0;
        for (int j = 0; j < segments.size(); ++j) {
            StyledSegment segment = segments.get(j);

            // INCLUSIVE_EXCLUSIVE means text inserted at a segment's start takes its style, but
            // text inserted at its end does not.
            spanString.setSpan(new ForegroundColorSpan(segment.color), seg, seg + segment.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            if (segment.bold) {
                spanString.setSpan(new StyleSpan(Typeface.BOLD), seg, seg + segment.length,  Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // The stored length field is used, not the text's current length, so a segment's text
            // must not be changed after it is created or later ranges shift.
            seg += segments.get(j).length;
        }


        return spanString;
    }


}
