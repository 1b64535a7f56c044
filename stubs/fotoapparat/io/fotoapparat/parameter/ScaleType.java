// Stand-in of the Fotoapparat camera library (a camera is a device): how the preview fills its view.
package io.fotoapparat.parameter;

public enum ScaleType {
    CenterCrop
}
