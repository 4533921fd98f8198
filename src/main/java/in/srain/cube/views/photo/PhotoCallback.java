package in.srain.cube.views.photo;

public interface PhotoCallback {

    /**
     * fromType: 1 camera, 2 file pick, 3 crop result
     *
     * @param fromType from type
     * @param imgPath path of the image
     */
    public void onResult(int fromType, String imgPath);

}
