/*
 * One picture URL, Serializable so it can be put into Intent extras or Bundles.
 */
package com.renvoto.antlink.model;

import java.io.Serializable;

public class AlarmPicModel implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
