// Stand-in for PageIndicatorView's AnimationType (com.rd; no registry serves it): how the selected
// dot stands out; SCALE draws the others smaller.
package com.rd.animation.type;

public enum AnimationType {
    SCALE
}
