/*
 * Holds one advertisement entry as three public text fields: image, link and creation time.
 */
package com.albevia.budiu.app.bean;

public class AdInfo {
    public String img;
    public String url;
    public String create_time;
}
