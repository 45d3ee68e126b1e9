package com.braravia.ab.views;

import com.braravia.ab.settings.reticle.ReticleTypeConfig;

/**
 * The reticle shapes 1 to 7 in the first colour, layoutSize pixels each; position p is shape
 * p + 1, as the reticle screens send it.
 */
public class FancyCoverFlowReticleShapeAdapter extends FancyCoverFlowUniversalAdapter {
    private static final int SHAPES = 7;

    public FancyCoverFlowReticleShapeAdapter(int layoutSize) {
        super(shapes(), layoutSize);
    }

    private static int[] shapes() {
        int[] shapes = new int[SHAPES];
        System.arraycopy(ReticleTypeConfig.imagesHiRes2, 11, shapes, 0, SHAPES);
        return shapes;
    }
}
