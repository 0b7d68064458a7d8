/*
 * Holds a bitmap, a rotation in degrees, and the size of the box that encloses the bitmap once
 * rotated. setBitmap records the size and recomputes that box.
 */
package com.mivorio.dev9483.app93579;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public final class RotatedBitmap {

  int width;
  int height;
  Bitmap bitmap;

  // The rotation angle of the bitmap in degrees.
  int rotation = 0;

  // The bounding box of the rotated bitmap.
  int rotatedWidth;
  int rotatedHeight;

  public RotatedBitmap() {
    setBitmap(null);
  }

  /**
   * Maps the bitmap's rectangle through a rotation about its centre and keeps the mapped size,
   * truncated to int. For example, 100x50 at 90 degrees gives 50x100. Only setBitmap calls this,
   * so a rotation changed later needs another call.
   */
  final void computeBounds() {
      Matrix transform = new Matrix();
      transform.preTranslate(-(width / 2), -(height / 2));
      transform.postRotate(rotation);
      transform.postTranslate(width / 2, width / 2);

      RectF boundingRect = new RectF(0, 0, width, height);
      transform.mapRect(boundingRect);

      rotatedWidth = (int)boundingRect.width();
      rotatedHeight = (int)boundingRect.height();
  }

  public final void setBitmap(Bitmap newBitmap) {
    bitmap = newBitmap;
    // A null bitmap keeps the previous width, height and bounds.
    if (bitmap != null) {
      width = newBitmap.getWidth();
      height = newBitmap.getHeight();
      computeBounds();
    }
  }
}
