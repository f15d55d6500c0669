/*
 * Carries descriptive data for an app entry, such as its name, image, install count text, link and
 * description, and exposes it read-only through getters along with a plain image-resize flag.
 */
package eu.syrario.sound.cutter.entity;

public class AppModel {
    private String name;
    private String namespace;
    private String image;
    private String installs;
    private String url;
    private boolean supportImgResize;
    private String description;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getInstalls() {
        return installs;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSupportImgResize() {
        return supportImgResize;
    }

    public String getDescription() {
        return description;
    }
}
