/*
 * Exposes a ratio target side and the X and Y ratio terms, each readable and settable.
 */
package com.sellarel.layout.ratio;

interface IRatio {

    int getRatioTarget();

    void setRatioTarget(int target);

    int getRatioX();

    void setRatioX(int ratioX);

    int getRatioY();

    void setRatioY(int ratioY);
}
