/*
 * Binds stored messages into RecyclerView rows. Each row shows a sender avatar, text parsed from
 * the message's JSON content, an optional article thumbnail and a relative or dated timestamp. The
 * messages list is assigned from outside the class; while it is null the adapter reports zero rows
 * and binds nothing. Binding also installs click handlers whose target depends on the message
 * type. A row click first sets status 1, saves the message through MessageDataSource, and then
 * navigates.
 */
package com.elrinix.biubiu.message;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.features.videopage.VideoPageHelper;
import com.elrinix.biubiu.message.entity.ArticleInfo;
import com.elrinix.biubiu.message.entity.MessageEntity;
import com.elrinix.common.util.net.URLUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.image.request.ImageRequest;
import com.elrinix.xlib.image.request.ImageRequestBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageListAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * Read by getItemCount and onBindViewHolder. Replacing it needs an adapter notify call from
     * the owner for the rows to refresh.
     */
    List<MessageEntity> messages;
    /**
     * Compiled on the first bind of a type-7 message, then reused for every later bind of this
     * adapter.
     */
    private Pattern featuredPattern;

    /**
     * Reads "name" and "user_id" from the first element of a "user" array, and reads "text". For
     * example, {"user":[{"user_id":"u1","name":"n"}],"text":"hi"} gives user_id=u1, name=n,
     * text=hi. Keys that are absent stay out of the map, so callers get null for them.
     */
    private static Map<String, String> parseContent(String content) {
        JSONArray array;
        JSONObject json;
        JSONObject user;
        Map<String, String> map = new HashMap<>();
        try {
            json = new JSONObject(content);
            if (json.has("user")) {
                array = json.optJSONArray("user");
                if (array != null) {
                    // An empty "user" array makes getJSONObject throw, and the catch below ends
                    // parsing. "text" is never read in that case because it is handled after
                    // "user".
                    user = array.getJSONObject(0);
                    if (user != null) {
                        map.put("user_id", user.optString("user_id"));
                        map.put("name", user.optString("name"));
                    }
                }
            }
            if (json.has("text")) {
                String msg = json.optString("text");
                map.put("text", msg);
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged. The map is returned with whatever keys were read
            // before the failure, possibly none.
            e.printStackTrace();
        }
        return map;
    }

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.msg_list_item, viewGroup, false);
        return new MessageViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        final MessageViewHolder msgViewHolder = (MessageViewHolder) viewHolder;
        String name;
        String msg;
        // Without a list nothing is bound, and a null entry leaves the recycled row showing its
        // previous content.
        if (messages != null) {
            final MessageEntity entity = messages.get(position);
            if (entity == null) {
                return;
            }
            // Status 0 selects one background and any other status the second one. The row click
            // below sets status 1, so the row switches colour on its next bind.
            if (entity.getStatus() == 0) {
                msgViewHolder.rootView.setBackgroundColor(context.getResources().getColor(R.color.constant_second_bg));
            } else {
                msgViewHolder.rootView.setBackgroundColor(context.getResources().getColor(R.color.default_home_theme));
            }
            if (entity.getSenderInfo() != null) {
                // The URL last loaded into this recycled view is kept as a tag. The image is
                // requested only when the URL differs, so rebinding the same row does not reload
                // it.
                String url = (String) msgViewHolder.avatarView.getTag(R.id.tag_url);
                if (!StringUtil.isEqual(entity.getSendUserInfoByCheckDb().getAvatar_url(), url)) {
                    msgViewHolder.avatarView.setTag(R.id.tag_url, entity.getSendUserInfoByCheckDb().getAvatar_url());
                    ImageHelper.newRequest(entity.getSendUserInfoByCheckDb().getAvatar_url())
                            .placeholder(context.getResources().getDrawable(R.drawable.side_bar_avatar_default))
                            .error(context.getResources().getDrawable(R.drawable.side_bar_avatar_default))
                            .circle().into(msgViewHolder.avatarView, null);
                }
            }
            int msgType = entity.getMsgType();
            Map<String, String> map = parseContent(entity.getContent());
            ArticleInfo articleInfo = entity.getArticleInfoByCheckDb();
            if (articleInfo != null) {
                List<String> imgList = articleInfo.getArticleImg();
                // The thumbnail is shown only when the article has at least one image, and only
                // the first image is used. Every other path sets the view to GONE, so a recycled
                // row never keeps a stale thumbnail.
                if (imgList != null && imgList.size() > 0) {
                    msgViewHolder.relatedImageView.setVisibility(View.VISIBLE);
                    String url = (String) msgViewHolder.relatedImageView.getTag(R.id.tag_url);
                    if (!StringUtil.isEqual(imgList.get(0), url)) {
                        msgViewHolder.relatedImageView.setTag(R.id.tag_url, imgList.get(0));
                        ImageRequestBuilder builder = ImageHelper.newRequest(imgList.get(0));
                        ImageRequest request = builder.option;
                        // rounded corners cannot be combined with center crop
                        if (request.mCenterCrop) {
                            throw new IllegalStateException("Set Radius can not be used after calling Center crop");
                        }
                        // The corner radius is written straight into the request options after the
                        // center-crop check, then the request is sent into the view.
                        request.mRadius = 8.0F;
                        builder.into(msgViewHolder.relatedImageView, null);
                    }
                } else {
                    msgViewHolder.relatedImageView.setVisibility(View.GONE);
                }
            } else {
                msgViewHolder.relatedImageView.setVisibility(View.GONE);
            }

            name = map.get("name");
            msg = map.get("text");
            SpannableStringBuilder sb;
            ClickableSpan clickableSpan;
            TextView contentText = msgViewHolder.contentView;
            final String userId = map.get("user_id");
            if (msg != null) {
                sb = new SpannableStringBuilder(msg);
                // Type-7 messages are not prefixed with a sender. Instead, the first whole word
                // FEATURED in the text is coloured with the theme colour.
                if (msgType == 7) {
                    int color = context.getResources().getColor(R.color.default_themecolor);
                    if (featuredPattern == null) {
                        featuredPattern = Pattern.compile("\\b(FEATURED)\\b");
                    }
                    Matcher matcher = featuredPattern.matcher(msg);
                    if (matcher.find()) {
                        sb.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                } else {
                    // Other types get an "@name " prefix. The clickable span starts at 0 and ends
                    // after the name. For example, name "ab" gives "@ab hi" with the span over
                    // 0..3, covering "@ab".
                    sb.insert(0, "@" + name + " ");
                    clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            if (StringUtil.isNotEmpty(userId)) {
                                // userId and position are captured at bind time. The position
                                // appended to the source label is the one the row had when it was
                                // bound.
                                RocketsRouter.openUrlFrom("biu.msgbox.list.image_" + position, URLUtil.buildUrl("user", "uid", userId));
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Draws the link in the theme colour with no underline, replacing the
                            // default link styling.
                            ds.setColor(context.getResources().getColor(R.color.default_themecolor));
                            ds.setUnderlineText(false);
                        }
                    };
                    sb.setSpan(clickableSpan, 0, name != null ? name.length() + 1 : 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                contentText.setText(sb);
                contentText.setMovementMethod(ParentClickLinkMovementMethod.getInstance());
            }

            // Clears the text when the content string is empty, so a recycled row does not show
            // the previous message's text.
            if (StringUtil.isEmpty(entity.getContent())) {
                msgViewHolder.contentView.setText("");
            }

            if (entity != null) {
                // The avatar opens the message URL for type 7. For other types it opens the
                // sender's user page, built from the sender's user id.
                msgViewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (entity.getMsgType() == 7) {
                            if (entity != null && StringUtil.isNotBlank(entity.getUrl())) {
                                RocketsRouter.tryOpenUrl(entity.getUrl(), context, "biu.msgbox.list.list_" + position);
                            }
                        } else {
                            if (entity.getSenderInfo() != null) {
                                if (StringUtil.isNotEmpty(entity.getSenderInfo().getUserId())) {
                                    RocketsRouter.openUrlFrom("biu.msgbox.list.image_" + position, URLUtil.buildUrl("user", "uid", entity.getSenderInfo().getUserId()));
                                }
                            }
                        }
                    }
                });
                msgViewHolder.relatedImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (entity.getMsgType() == 7) {
                            if (entity != null && StringUtil.isNotBlank(entity.getUrl())) {
                                RocketsRouter.tryOpenUrl(entity.getUrl(), context, "biu.msgbox.list.list_" + position);
                            }
                        } else {
                            // For non-type-7 messages, an article opens the video page for its
                            // item id. The message URL is the fallback, used only when there is no
                            // article.
                            boolean needOpenUrl = false;
                            if (entity != null && entity.getArticleInfo() != null) {
                                VideoPageHelper.openVideoPageWithItem("biu.msgbox.list.video_" + position, entity.getArticleInfo().getItemId());
                                needOpenUrl = true;
                            }
                            if (!needOpenUrl) {
                                if (entity != null && StringUtil.isNotBlank(entity.getUrl())) {
                                    RocketsRouter.tryOpenUrl(entity.getUrl(), context, "biu.msgbox.list.list_" + position);
                                }
                            }
                        }
                    }
                });

                msgViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The status change is saved before navigating. start() runs the save as a
                        // task, so navigation does not wait for it to finish.
                        entity.setStatus(1);
                        MessageDataSource.getInstance().insertOrUpdateMsg(entity).start();
                        int msgType = entity.getMsgType();
                        // Types 1, 3 and 6 open the article's video page, and type 2 opens the
                        // sender's user page. Every other type, including 7, opens the message URL
                        // when it is not blank.
                        if (msgType == 3 || msgType == 1 || msgType == 6) {
                            if (entity != null && entity.getArticleInfo() != null) {
                                VideoPageHelper.openVideoPageWithItem("biu.msgbox.list.list_" + position, entity.getArticleInfo().getItemId());
                            }
                        } else if (msgType == 2) {
                            if (entity.getSenderInfo() != null) {
                                if (StringUtil.isNotEmpty(entity.getSenderInfo().getUserId())) {
                                    RocketsRouter.openUrlFrom("biu.msgbox.list.list_" + position, URLUtil.buildUrl("user", "uid", entity.getSenderInfo().getUserId()));
                                }
                            }
                        } else {
                            if (entity != null && StringUtil.isNotBlank(entity.getUrl())) {
                                RocketsRouter.tryOpenUrl(entity.getUrl(), context, "biu.msgbox.list.list_" + position);
                            }
                        }
                    }
                });
            }

            TextView contentTime = msgViewHolder.timeView;
            // getMsgTime must be a decimal string of epoch milliseconds. Long.valueOf throws on
            // anything else.
            long instantMills = Long.valueOf(entity.getMsgTime());
            long currentTime = System.currentTimeMillis();
            boolean isToday = DateUtils.isToday(instantMills);
            StringBuilder sbBuilder = new StringBuilder();
            // Locale.ENGLISH keeps the date digits and month format the same on every device
            // locale.
            Locale locale = Locale.ENGLISH;
            // Times outside today show as a date such as 2020-01-31. Times within today show as
            // relative text.
            if (!isToday) {
                sbBuilder.append(new SimpleDateFormat("yyyy-MM-dd", locale).format(new Date(instantMills)));
            } else {
                // Integer division truncates. For example, 90 s ago gives 1 minute, shown as "1
                // min ago", and 150 minutes ago gives 2 hours, shown as "2 hrs ago".
                long diffMinutes = (currentTime - instantMills) / 1000 / 60;
                if (diffMinutes < 1) { // 如果小于1分钟，显示多少秒前
                    long diffSeconds = (currentTime - instantMills) / 1000;
                    // A gap under one second, or a timestamp slightly in the future, makes the
                    // difference 0 or negative. It is clamped to 1, so the text reads "1 second
                    // ago ".
                    diffSeconds = diffSeconds < 1 ? 1 : diffSeconds;
                    sbBuilder.append(diffSeconds).append(" ");
                    if (diffSeconds == 1) {
                        sbBuilder.append("second ago ");
                    } else {
                        sbBuilder.append("seconds ago ");
                    }
                } else if (diffMinutes == 1) {
                    sbBuilder.append(diffMinutes).append(" min ago");
                } else if (diffMinutes > 1 && diffMinutes < 60) {
                    sbBuilder.append(diffMinutes).append(" mins ago");
                } else {
                    long diffHours = diffMinutes / 60;
                    if (diffHours == 1) {
                        sbBuilder.append(diffHours).append(" hr ago");
                    } else {
                        sbBuilder.append(diffHours).append(" hrs ago");
                    }
                }
            }
            contentTime.setText(sbBuilder.toString());
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 while no list has been assigned, which keeps onBindViewHolder from being
        // called with a null list.
        int count = 0;
        if (messages != null) {
            count = messages.size();
        }
        return count;
    }

    /**
     * Looks up the row's child views once per inflated layout, so binding a recycled row does not
     * search the view tree again.
     */
    final class MessageViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView avatarView;
        private TextView contentView;
        private TextView timeView;
        private ImageView relatedImageView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.msg_item_root_view);
            avatarView = (ImageView) itemView.findViewById(R.id.msg_avatar);
            contentView = (TextView) itemView.findViewById(R.id.msg_content);
            timeView = (TextView) itemView.findViewById(R.id.msg_time);
            relatedImageView = (ImageView) itemView.findViewById(R.id.msg_rela_img);
        }
    }
}
