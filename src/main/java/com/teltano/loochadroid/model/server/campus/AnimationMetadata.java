/*
 * Frame-animation description: source and cover paths, play-once flag, per-frame durations, total
 * duration and frame count, read from JSON with unknown keys skipped.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AnimationMetadata implements Serializable {
    public static final long serialVersionUID = -7930405084505403224L;
    public String frameSrc;//文件路径
    public String gifCover;//封面路径
    public boolean oneshot;//是否只播放一次
    public List<Long> frameDuration;
    public long aniDuration;
    public long frameCount;//总帧数

    /**
     * Overloads Object.equals rather than overriding it, so collections still compare by identity.
     * Two instances match only when this frameSrc is non-null and equal to data.frameSrc. A null
     * data argument throws once frameSrc is non-null.
     */
    public boolean equals(AnimationMetadata data) {
        if (this.frameSrc == null) {
            return false;
        } else if (this.frameSrc.equals(data.frameSrc)) {
            return true;
        }
        return false;
    }
}
