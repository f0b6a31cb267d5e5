/*
 * Plain data holder for a media material whose equality and hash depend only on materialId, so two
 * entries with the same id match in sets and maps even when their other fields differ.
 */
package com.elrinix.biubiu.media.video.bean;

public class MaterialEntity {
    public String materialId;
    public String materialPath;
    public String coverPath;
    public int type;
    public String materialName;
    public long fileSize;
    public String thumbUrl;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MaterialEntity that = (MaterialEntity) o;

        return materialId != null ? materialId.equals(that.materialId) : that.materialId == null;

    }

    @Override
    public int hashCode() {
        return materialId != null ? materialId.hashCode() : 0;
    }
}
