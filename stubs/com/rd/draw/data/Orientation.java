// Stand-in for PageIndicatorView's Orientation (com.rd; no registry serves it): dots in a row.
package com.rd.draw.data;

public enum Orientation {
    HORIZONTAL
}
