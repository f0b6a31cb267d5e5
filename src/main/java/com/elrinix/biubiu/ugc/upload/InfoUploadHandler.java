/*
 * Posts the task's post entity to the server. A 200000 status with a non-null first item reports
 * UPLOAD_SUCCEDD carrying that card; every other outcome reports UPLOAD_FAIL. The response
 * listener calls checkResponse, which validates the reply and stores the card in a field before
 * updateStateAndSend reads it, so that order must hold. A 400006 status also prompts the user to
 * log in again through LoginRetryHelper.
 */
package com.elrinix.biubiu.ugc.upload;

import android.text.TextUtils;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.log.RocketsServerLog;
import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.request.core.ResponseListener;
import com.elrinix.biubiu.request.impl.ugc.UgcPostRequest;
import com.elrinix.biubiu.request.impl.ugc.entity.UgcPostRequestBean;
import com.elrinix.biubiu.request.impl.ugc.entity.UgcPostResponseBean;
import com.elrinix.biubiu.ugc.core.BaseUploadHandler;
import com.elrinix.biubiu.ugc.core.UgcHandlerResponse;
import com.elrinix.biubiu.ugc.core.UgcUploadState;
import com.elrinix.biubiu.ugc.core.UgcUploadType;
import com.elrinix.biubiu.ugc.utils.LoginRetryHelper;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.xlib.log.Logger;

public final class InfoUploadHandler extends BaseUploadHandler {

    /**
     * Card chosen by checkResponse; it is set only when checkResponse returns true.
     */
    private CardBean card;

    @Override
    public void upload() {
        RocketsServerLog.info(getClass().getName(), "UGC POST");
        UgcPostRequestBean ugcPostRequestBean = new UgcPostRequestBean.Builder()
                .entity(task.getPostEntity())
                .build();

        new UgcPostRequest(ugcPostRequestBean, AppGlobals.getContext()).execute(new ResponseListener<UgcPostResponseBean>() {
            @Override
            public void onResponse(UgcPostResponseBean responseBean) {
                if (responseBean != null) {
                    RocketsServerLog.info(getClass().getName(), "status:" + responseBean.status + ",message:" + responseBean.message);
                    if (checkResponse(responseBean)) {
                        updateStateAndSend(
                                UgcUploadState.UPLOAD_SUCCEDD,
                                new UgcHandlerResponse.ResponseData(
                                        UgcHandlerResponse.RESPONSE_DATA_TYPE.CARD_DATA,
                                        card));
                    } else {
                        // Both branches report failure; 400006 only adds the relogin prompt, which
                        // shows nothing when there is no activity or it is finishing.
                        if(responseBean.status ==400006) {
                            // ask the user to log in again
                            LoginRetryHelper.showReloginDialog("biu.edit.login_show.post", AppGlobals.getActivity());
                            sendState(UgcUploadState.UPLOAD_FAIL);
                        }else {
                            sendState(UgcUploadState.UPLOAD_FAIL);
                        }
                    }
                } else {
                    // A null reply is treated as failure with no data attached.
                    sendState(UgcUploadState.UPLOAD_FAIL);
                }
            }
        });
    }

    /**
     * Returns true only for status 200000 with a non-empty items list whose first element is
     * non-null; later items are ignored. Example: status 200000 with items [null, card] returns
     * false.
     */
    private boolean checkResponse(UgcPostResponseBean responseBean) {
        if (responseBean != null && responseBean.status == 200000) {
            if (responseBean.data != null && !CollectionUtil.isCollectionEmpty(responseBean.data.items)) {
                CardBean cardBean = responseBean.data.items.get(0);
                if (cardBean == null) {
                    return false;
                }
                // A returned video with an empty preview URL gets the local file path from the
                // task. Any exception here, such as a null video entity on the task, is only
                // logged, and the card is still accepted.
                try {
                    if (cardBean.getVideo() != null) {
                        if (TextUtils.isEmpty(cardBean.getVideo().getPreviewUrl())) {
                            cardBean.getVideo().setLocalPath(task.getPostEntity().video.path);
                        }
                    }
                } catch (Exception e) {
                    Logger.error("UgcInfoUploadHandler", "UgcInfoUploadHandler checkData  :  " + e.getMessage());
                    RocketsServerLog.info(getClass().getName(), "UgcInfoUploadHandler Exception" + e.getMessage());
                }
                this.card = cardBean;
                return true;
            }
        }
        return false;
    }

    @Override
    public UgcUploadType getType() {
        return UgcUploadType.INFO;
    }
}
