// Stand-in for PageIndicatorView's RtlMode (com.rd; no registry serves it): Off keeps the dots in
// page order left to right whatever the layout direction.
package com.rd.draw.data;

public enum RtlMode {
    Off
}
