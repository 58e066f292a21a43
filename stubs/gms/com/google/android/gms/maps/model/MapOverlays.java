// Part of the Google Maps stand-in: everything added to a map (lines, circles, markers, ground
// overlays) and how it is drawn through a projection from LatLng to view pixels.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class MapOverlays {
    /** LatLng to view pixels at the current camera. */
    public interface Projection {
        PointF toScreen(LatLng latLng);

        /** Pixels per metre at a latitude. */
        double pixelsPerMeter(double latitude);
    }

    private final Runnable onChange;
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<CircleOptions> circles = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private final List<GroundOverlayOptions> groundOverlays = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapOverlays(Runnable onChange) {
        this.onChange = onChange;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options, () -> {
            synchronized (this) {
                polylines.removeIf(p -> p.removed);
            }
            onChange.run();
        });
        synchronized (this) {
            polylines.add(line);
            polylines.sort(Comparator.comparingDouble(p -> p.options.zIndex));
        }
        onChange.run();
        return line;
    }

    public void addCircle(CircleOptions options) {
        synchronized (this) {
            circles.add(options);
        }
        onChange.run();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, onChange);
        synchronized (this) {
            markers.add(marker);
        }
        onChange.run();
        return marker;
    }

    public void addGroundOverlay(GroundOverlayOptions options) {
        synchronized (this) {
            groundOverlays.add(options);
        }
        onChange.run();
    }

    public void clear() {
        synchronized (this) {
            polylines.clear();
            circles.clear();
            markers.clear();
            groundOverlays.clear();
        }
        onChange.run();
    }

    public synchronized void draw(Canvas canvas, Projection projection) {
        for (CircleOptions c : circles) {
            if (c.center == null) {
                continue;
            }
            PointF p = projection.toScreen(c.center);
            float r = (float) Math.min(c.radius * projection.pixelsPerMeter(c.center.latitude), 1e6);
            // Only the fill is drawn; strokeWidth is ignored, while the real map also draws the
            // circle's outline.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(c.fillColor);
            canvas.drawCircle(p.x, p.y, r, paint);
        }
        // Ground overlays are drawn in the order added and always under lines and markers; zIndex
        // is never read, unlike the real map, which stacks by it.
        for (GroundOverlayOptions o : groundOverlays) {
            if (o.location == null || o.image == null) {
                continue;
            }
            PointF p = projection.toScreen(o.location);
            double ppm = projection.pixelsPerMeter(o.location.latitude);
            float w = (float) (o.widthMeters * ppm);
            float h = (float) (o.heightMeters * ppm);
            RectF dst = new RectF(p.x - w * o.anchorU, p.y - h * o.anchorV, p.x + w * (1 - o.anchorU), p.y + h * (1 - o.anchorV));
            canvas.drawBitmap(o.image.getBitmap(), null, dst, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (Polyline line : polylines) {
            paint.setColor(line.options.color);
            paint.setStrokeWidth(line.options.width);
            PointF prev = null;
            for (LatLng point : line.options.points) {
                PointF p = projection.toScreen(point);
                if (prev != null) {
                    canvas.drawLine(prev.x, prev.y, p.x, p.y, paint);
                }
                prev = p;
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker m : markers) {
            MarkerOptions o = m.options;
            if (!m.visible || o.position == null) {
                continue;
            }
            PointF p = projection.toScreen(o.position);
            Bitmap icon = o.icon == null ? null : o.icon.getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() * o.anchorU, p.y - icon.getHeight() * o.anchorV, paint);
            } else {
                // Without an icon a plain red dot stands in, not the real map's default pin image.
                paint.setColor(0xFFE53935);
                canvas.drawCircle(p.x, p.y, 12f, paint);
            }
            // The title is always drawn above the marker, and flat is ignored; the real map shows
            // a title only in an info window when the marker is tapped.
            if (o.title != null) {
                paint.setColor(0xFF000000);
                paint.setTextSize(24f);
                paint.setTextAlign(Paint.Align.CENTER);
                float top = icon != null ? p.y - icon.getHeight() * o.anchorV : p.y - 12f;
                canvas.drawText(o.title, p.x, top - 4f, paint);
            }
        }
    }
}
