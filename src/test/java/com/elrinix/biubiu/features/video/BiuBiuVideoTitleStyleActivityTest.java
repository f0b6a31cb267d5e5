package com.elrinix.biubiu.features.video;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.media.video.bean.VideoCaptionEntity;
import com.elrinix.biubiu.media.video.CreateFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.elrinix.biubiu.media.video.CreateFlow.click;
import static com.elrinix.biubiu.media.video.CreateFlow.route;
import static com.elrinix.biubiu.media.video.CreateFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The caption style screen returns the title, the challenge and the style picked. */
@RunWith(RobolectricTestRunner.class)
public class BiuBiuVideoTitleStyleActivityTest {

    @Test
    public void thePickedCaptionStyleComesBackWithTheTitle() throws Exception {
        CreateFlow.server();
        Activity style = route("video_title_style_edit?title=Dance%20Off&challenge_id=c1");
        final RecyclerView styles = style.findViewById(R.id.rv_title_style_list);
        waitFor(() -> styles.findViewHolderForAdapterPosition(1) != null);
        click(styles.findViewHolderForAdapterPosition(1).itemView);
        click(style.findViewById(R.id.id_tv_keyword_effect_0));
        click(style.findViewById(R.id.id_tv_ok));

        assertTrue(style.isFinishing());
        VideoCaptionEntity data = shadowOf(style).getResultIntent().getParcelableExtra("data");
        assertEquals("Dance Off", data.title);
        assertEquals("c1", data.id);
        assertEquals("red", data.captionType);
        assertEquals(false, data.enableKeywordEffect);
    }
}
