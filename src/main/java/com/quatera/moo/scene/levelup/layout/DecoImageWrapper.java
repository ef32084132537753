/*
 * Wraps a DecoImage in a component sized to the image's scaled bounds, then scales that wrapper so
 * the image fits inside a target box. It is built through the chain
 * wrap(image).to(parent).scale(adjuster), which creates the wrapper, adds it to the parent and
 * anchors it there. fitTo makes an adjuster that only shrinks and keeps the aspect ratio.
 */
package com.quatera.moo.scene.levelup.layout;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.framework.PositionUtil;

public class DecoImageWrapper extends AbstractComponent {

  private final DecoImage image;
  private final ScaleAdjuster fittingTo;

  private DecoImageWrapper(
    final DecoImage image,
    final ScaleAdjuster fittingTo) {
    this.image = image;
    this.fittingTo = fittingTo;
  }

  @Override
  public void init() {
    addActor(image);
    // The size uses the image's current scale, so any scale set on the image before init is part
    // of the fitted size.
    setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
    // The adjuster receives the unscaled wrapper size, and the scale it returns is applied to the
    // whole wrapper.
    final float scale = fittingTo.adjust(getWidth(), getHeight());
    setScale(scale);
    PositionUtil.setAnchor(image, 12, 0, 0);
  }

  public static Parent wrap(final DecoImage image) {
    return new Parent() {
      @Override
      public DecoImageScale to(final Group parent) {
        return new DecoImageScale() {
          @Override
          public DecoImageWrapper scale(final ScaleAdjuster fittingTo) {
            final DecoImageWrapper wrapper =
              new DecoImageWrapper(image, fittingTo);
            parent.addActor(wrapper);
            PositionUtil.setAnchor(wrapper, 4, 0, 0);
            return wrapper;
          }
        };
      }
    };
  }

  /**
   * Rejects a zero or negative box. Each axis is scaled only when the content is larger than the
   * box, and the smaller ratio wins. For example, 200x100 in a 100x80 box gives sw 0.5 and sh 0.8,
   * so 0.5 is returned; content smaller than the box returns 1.0.
   */
  public static ScaleAdjuster fitTo(final float tow, final float toh) {
    if (tow <= 0.0f || toh <= 0.0f) {
      throw new IllegalArgumentException(String.format(
        "width/height should be larger than 0. [width:%6.2f, height:%6.2f]",
        tow, toh));
    }
    return new ScaleAdjuster() {
      @Override
      public float adjust(final float width, final float height) {
        float sw = 1.0f;
        if (tow < width) {
          sw = tow / width;
        }
        float sh = 1.0f;
        if (toh < height) {
          sh = toh / height;
        }
        return (sw < sh) ? sw : sh;
      }
    };
  }

  public static interface ScaleAdjuster {

    float adjust(float width, float height);
  }

  public static interface Parent {

    DecoImageScale to(Group parent);
  }

  public static interface DecoImageScale {

    DecoImageWrapper scale(ScaleAdjuster fittingTo);
  }
}
