/*
 * Crop settings; setting any non-null instance on the picker enables cropping.
 */
package in.srain.cube.views.photo;

public class CropOption {

    public int aspectX = 0;
    public int aspectY = 0;

    public int outputWidth = 1;
    public int outputHeight = 1;

}
