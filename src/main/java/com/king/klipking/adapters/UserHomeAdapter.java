/*
 * Binds each post in a feed list to a card row showing the post image, the author's photo and
 * name, a like count, a follow button and up to two comment previews. Taps on the image, comments,
 * author or a commenter's name open another screen and pass the post, or a minimal user, as Gson
 * JSON extras. Like and follow taps change the row and the Posts object at once, then send a JSON
 * POST in the background through AndroidNetworking. The adapter keeps the caller's list by
 * reference, so flag and count changes made here are seen by whoever owns that list. The `which`
 * mode decides which of the two DataHolder selected positions a comments tap records.
 */
package com.king.klipking.adapters;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.king.klipking.R;
import com.king.klipking.activities.EntryCommentsActivity;
import com.king.klipking.activities.MyProfileActivity;
import com.king.klipking.activities.SingleEntryActivity;
import com.king.klipking.activities.UserProfileActivity;
import com.king.klipking.helpers.DataHolder;
import com.king.klipking.helpers.Helper;
import com.king.klipking.interfaces.OnEntryShareButtonClickedListener;
import com.king.klipking.models.AppRequest;
import com.king.klipking.models.Comment;
import com.king.klipking.models.Posts;
import com.king.klipking.models.ServiceRequest;
import com.king.klipking.models.User;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tcking.github.com.giraffeplayer2.VideoView;

/**
 * One row type only; each row's views are looked up once in ViewHolder and then rebound for every
 * post that scrolls into that row.
 */
public class UserHomeAdapter extends RecyclerView.Adapter<UserHomeAdapter.ViewHolder> {

    /**
     * With DEFAULT, a comments tap records neither DataHolder position and leaves both as they
     * were.
     */
    public static final int DEFAULT = 0;
    /**
     * ALL and FOLLOWING are only compared against `which`, so all that matters is that they differ
     * from each other and from DEFAULT.
     */
    public static final int ALL = 878;
    public static final int FOLLOWING = 8748;

    /**
     * Shared with the caller, not copied. Rows read it by index, and like and follow taps change
     * its Posts elements in place.
     */
    List<Posts> eventEntries;
    /**
     * Used to load images, read resources and fonts, look up the signed-in user through Helper,
     * and start the next screens.
     */
    Context ctx;
    OnEntryShareButtonClickedListener mListener;
    /**
     * Set once in the constructor. It is read only when a comments or view-all tap decides which
     * DataHolder position to record.
     */
    int which = DEFAULT;

    /**
     * Stores the list reference, the context and the mode. Any later change to the list must be
     * reported to the adapter before the RecyclerView rebinds.
     */
    public UserHomeAdapter(List<Posts> events, Context ctx, int which) {
        this.eventEntries = events;
        this.ctx = ctx;
        this.which = which;
    }

    /**
     * Inflates against the parent so the layout params resolve, with attachToRoot false because
     * RecyclerView attaches the row itself; viewType is ignored since every row uses the same
     * layout.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_user_home, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Replaces any listener set before; only one is held.
     */
    public void setOnEntryShareClickedListener(OnEntryShareButtonClickedListener listener) {
        this.mListener = listener;
    }

    /**
     * Sets every piece of the row, because a recycled row still shows the previous post. The click
     * handlers capture the bind-time `position` and `holder`, and index the list with that
     * position when they fire.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Used directly for the images and the follow state; the later handlers read the same
        // element again through eventEntries.get(position).
        final Posts eventEntry = eventEntries.get(position);

        // Thumbnail file name appended to the uploads path; fitCenter keeps the whole image
        // visible and DiskCacheStrategy.ALL caches both the source and the resized result.
        Glide.with(ctx)
                .load("https://www.app-server.example/uploads/" + eventEntry.getThumbFile())
                .apply(new RequestOptions().fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.mainImage);

        // The author photo is cropped to fill and decoded at 160 by 160 pixels, with a grey circle
        // shown while it loads.
        Glide.with(ctx)
                .load("https://www.app-server.example/uploads/" + eventEntry.getProfilePic())
                .apply(new RequestOptions()
                        .centerCrop()
                        .override(160, 160)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.bg_circle_grey))
                .into(holder.profileImageView);

        // Posts by the signed-in user hide the follow button. Other posts set it back to VISIBLE,
        // since a recycled row may have hidden it for an earlier post.
        if(Helper.getUser(ctx).getUserId().equals(eventEntry.getUserId())) {
            holder.but_follow.setVisibility(View.GONE);
        } else {
            holder.but_follow.setVisibility(View.VISIBLE);
        }

        // A flag of "1" gets the check icon, dark background and following label; any other
        // flag gets the follow style, which a recycled row may not have.
        if(eventEntry.getIsFollowing() != null && eventEntry.getIsFollowing().equals("1")) {
            holder.but_follow.setCompoundDrawablesRelativeWithIntrinsicBounds(ctx.getResources()
                    .getDrawable(R.drawable.ic_check_black_24dp),null,null,null);
            holder.but_follow.setBackgroundResource(R.drawable.dark_button_bg_rounded);
            holder.but_follow.setText(R.string.following);
        } else {
            holder.but_follow.setCompoundDrawablesRelativeWithIntrinsicBounds(ctx.getResources()
                    .getDrawable(R.drawable.ic_add),null,null,null);
            holder.but_follow.setBackgroundResource(R.drawable.gradient_button_bg_rounded);
            holder.but_follow.setText(R.string.follow);
        }

        // Toggles follow state on each tap. The request is queued first, then the button style and
        // the model flag are switched without waiting for the server reply.
        holder.but_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null flag makes the tap do nothing: no request is sent and the button is left
                // as it is.
                if(eventEntry.getIsFollowing() != null) {
                    if(eventEntry.getIsFollowing().equals("1")) {
                        try {
                            // If building the request body throws JSONException, the catch skips
                            // the three style lines and the flag change, so the row stays as
                            // "following".
                            unFollowUser(eventEntry.getUserId());
                            holder.but_follow.setCompoundDrawablesRelativeWithIntrinsicBounds(ctx.getResources()
                                    .getDrawable(R.drawable.ic_add),null,null,null);
                            holder.but_follow.setBackgroundResource(R.drawable.gradient_button_bg_rounded);
                            holder.but_follow.setText(R.string.follow);
                            eventEntry.setIsFollowing("0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Same order as the unfollow branch: request first, then the check
                            // icon, dark background, "following" text and flag "1".
                            followUser(eventEntry.getUserId());
                            holder.but_follow.setCompoundDrawablesRelativeWithIntrinsicBounds(ctx.getResources()
                                    .getDrawable(R.drawable.ic_check_black_24dp),null,null,null);
                            holder.but_follow.setBackgroundResource(R.drawable.dark_button_bg_rounded);
                            holder.but_follow.setText(R.string.following);
                            eventEntry.setIsFollowing("1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });

        // The comment count arrives as a string and must be a decimal integer, or parseInt throws
        // and the bind stops here. Its value chooses the comment preview layout further down.
        int len = Integer.parseInt(eventEntry.getCommentcount());

        // Opens the single-post screen with the whole post as JSON under "ENTRY" and an "action"
        // extra of "view".
        holder.mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Serialized at tap time, so the extra carries any like or follow changes made
                // since the bind.
                String entry = new Gson().toJson(eventEntries.get(position));
                Intent intent = new Intent(ctx, SingleEntryActivity.class);
                intent.putExtra("ENTRY", entry);
                intent.putExtra("action", "view");
                ctx.startActivity(intent);
            }
        });

        // Opens the comments screen with the post JSON. In ALL or FOLLOWING mode it first records
        // the tapped position in the matching DataHolder field and sets the other to -1.
        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Posts event = eventEntries.get(position);
                String entry = new Gson().toJson(event);
                Intent intent = new Intent(ctx, EntryCommentsActivity.class);
                intent.putExtra("ENTRY", entry);
                // Only one of the two positions is ever set to a real index; the -1 clears the
                // other feed's selection. DEFAULT mode skips both.
                if(which == ALL) {
                    DataHolder.ALL_ENTRIES_SELECTED_POS = position;
                    DataHolder.FOLLOWING_ENTRIES_SELECTED_POS = -1;
                } else if(which == FOLLOWING) {
                    DataHolder.ALL_ENTRIES_SELECTED_POS = -1;
                    DataHolder.FOLLOWING_ENTRIES_SELECTED_POS = position;
                }
                ctx.startActivity(intent);
            }
        });

        // The view-all row does exactly what the comments button does, including the DataHolder
        // bookkeeping.
        holder.viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Posts event = eventEntries.get(position);
                String entry = new Gson().toJson(event);
                Intent intent = new Intent(ctx, EntryCommentsActivity.class);
                intent.putExtra("ENTRY", entry);
                if(which == ALL) {
                    DataHolder.ALL_ENTRIES_SELECTED_POS = position;
                    DataHolder.FOLLOWING_ENTRIES_SELECTED_POS = -1;
                } else if(which == FOLLOWING) {
                    DataHolder.ALL_ENTRIES_SELECTED_POS = -1;
                    DataHolder.FOLLOWING_ENTRIES_SELECTED_POS = position;
                }
                ctx.startActivity(intent);
            }
        });

        // Builds a User from the post author's name, id and photo, and sends it as JSON under
        // "USER" to one of two profile screens.
        holder.profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Posts event = eventEntries.get(position);
                User user = new User();
                user.setFirstname(event.getFirstname());
                user.setLastname(event.getLastname());
                user.setUserId(event.getUserId());
                user.setProfilePic(event.getProfilePic());
                // The post carries no cover photo, so an empty string is passed.
                user.setCoverPhoto("");

                Intent intent;
                // The signed-in user's own id opens their own profile screen; any other id opens
                // the other-user profile.
                if(user.getUserId().equals(Helper.getUser(ctx).getUserId())) {
                    intent = new Intent(ctx, MyProfileActivity.class);
                } else {
                    intent = new Intent(ctx, UserProfileActivity.class);
                }
                intent.putExtra("USER", new Gson().toJson(user));
                ctx.startActivity(intent);
            }
        });

        // Toggles the like, changing the model flag and count at once. The visible count is
        // animated from the old value to the new one, and the server request is queued after the
        // model change.
        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only "0" counts as not liked; any other value, "1" included, takes the unlike
                // branch. A null flag would throw here.
                if(eventEntries.get(position).getIsLiked().equalsIgnoreCase("0")) {
                    eventEntries.get(position).setIsLiked("1");
                    // The count is kept as a string: "12" is parsed to 12 and stored back as "13".
                    int c = Integer.parseInt(eventEntries.get(position).getLikecount());
                    eventEntries.get(position).setLikecount(""+(c+1));

                    ValueAnimator valueAnimator = new ValueAnimator();
                    // Animates the integer from 12 to 13 over 100 ms. The update listener writes
                    // each animated value into the count text.
                    valueAnimator.setObjectValues(c, (c+1));
                    valueAnimator.setDuration(100L);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            holder.likes_count.setText(valueAnimator.getAnimatedValue() + "");
                        }
                    });
                    valueAnimator.start();
                    // The out animation starts, then the filled icon is set, then the in animation
                    // starts on the same view.
                    Animation out = AnimationUtils.loadAnimation(ctx, R.anim.like_out);
                    holder.likeImageView.startAnimation(out);

                    holder.likeImageView.setImageResource(R.drawable.ic_likes);
                    Animation in = AnimationUtils.loadAnimation(ctx, R.anim.like_in);
                    holder.likeImageView.startAnimation(in);
                    try {
                        // Sends the post id and the post owner's id; likeEntry adds the signed-in
                        // user's id.
                        likeEntry(eventEntries.get(position).getPostId(), eventEntries.get(position).getUserId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // The flag and count are updated before the request, for example "13"
                        // becomes "12". The request, the count animation and the outline icon
                        // follow in that order.
                        eventEntries.get(position).setIsLiked("0");
                        int c = Integer.parseInt(eventEntries.get(position).getLikecount());
                        eventEntries.get(position).setLikecount(""+(c-1));
                        unLikeEntry(eventEntries.get(position).getPostId());

                        ValueAnimator valueAnimator = new ValueAnimator();
                        valueAnimator.setObjectValues(c, (c - 1));
                        valueAnimator.setDuration(100L);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                holder.likes_count.setText(valueAnimator.getAnimatedValue() + "");
                            }
                        });
                        valueAnimator.start();
                        holder.likeImageView.setImageResource(R.drawable.ic_like);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Sets the text directly from the model, so a recycled row shows this post's count and not
        // a leftover animated value.
        holder.likes_count.setText(eventEntries.get(position).getLikecount());
        holder.nameTextView.setText(eventEntries.get(position).getFirstname() + " " +eventEntries.get(position).getLastname());

        // The icon follows the flag: "1" in any letter case gives the filled icon, anything else
        // gives the outline.
        if(eventEntries.get(position).getIsLiked().equalsIgnoreCase("1")) {
            holder.likeImageView.setImageResource(R.drawable.ic_likes);
        } else {
            holder.likeImageView.setImageResource(R.drawable.ic_like);
        }

        // A count of 1 shows one preview; 2 shows two; 0 hides the previews and the divider; any
        // other value shows the first two plus a view-all row with the total.
        if(len == 1) {
            // The comments list must hold at least one entry when the count is 1, or get(0)
            // throws.
            final Comment comment1 = eventEntries.get(position).getComments().get(0);
            // The author's name forms the bold, tappable prefix of the preview line.
            String title1 = comment1.getFirstname() + " " + comment1.getLastname();
            // Tapping the commenter's name opens their profile the same way the author button
            // does, with a User built from the comment's fields.
            ClickableSpan clickSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Log.d("Help", "Please");
                    User user = new User();
                    user.setFirstname(comment1.getFirstname());
                    user.setLastname(comment1.getLastname());
                    user.setUserId(comment1.getUserId());
                    user.setProfilePic(comment1.getProfilePic());
                    user.setCoverPhoto("");

                    Intent intent;
                    if(user.getUserId().equals(Helper.getUser(ctx).getUserId())) {
                        intent = new Intent(ctx, MyProfileActivity.class);
                    } else {
                        intent = new Intent(ctx, UserProfileActivity.class);
                    }
                    intent.putExtra("USER", new Gson().toJson(user));
                    ctx.startActivity(intent);
                }
                // Removes the link underline and uses the normal text color, so the name reads as
                // plain bold text and not as a link.
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(ctx.getResources().getColor(R.color.textColor));
                }
            };

            // Built fresh for each bind, so spans from an earlier post never carry over into this
            // row.
            SpannableStringBuilder ssb1 = new SpannableStringBuilder();

            // Loads the bold font from the app assets for the name span.
            CalligraphyTypefaceSpan s1 = new CalligraphyTypefaceSpan(TypefaceUtils.load(ctx.getAssets(), "fonts/Lato-Bold.ttf"));

            // For a title of "Ann Lee" and the text "Nice shot", this builds "Ann Lee Nice shot".
            // The spans below cover offsets 0 to 7, so only the name is bold and clickable.
            ssb1.append(title1)
                    .append(" "+comment1.getCommentText());
            // Start exclusive and end inclusive: text inserted right at offset 7 would join the
            // span, while text inserted at 0 would not.
            ssb1.setSpan(s1, 0, title1.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb1.setSpan(clickSpan1, 0, title1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.comment1TextView.setText(ssb1, TextView.BufferType.SPANNABLE);
            // LinkMovementMethod routes touches on the text to the ClickableSpan; without it the
            // name would not respond to taps.
            holder.comment1TextView.setMovementMethod(LinkMovementMethod.getInstance());
            // Sets all four views explicitly, since a recycled row may have had any of them hidden
            // or shown.
            holder.comment1TextView.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.comment2TextView.setVisibility(View.GONE);
            holder.viewAllButton.setVisibility(View.GONE);
        } else if(len == 2) {
            // The comments list must hold at least two entries when the count is 2.
            final Comment comment1 = eventEntries.get(position).getComments().get(0);
            final Comment comment2 = eventEntries.get(position).getComments().get(1);

            String title1 = comment1.getFirstname() + " " + comment1.getLastname();
            ClickableSpan clickSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Log.d("Help", "Please");
                    User user = new User();
                    user.setFirstname(comment1.getFirstname());
                    user.setLastname(comment1.getLastname());
                    user.setUserId(comment1.getUserId());
                    user.setProfilePic(comment1.getProfilePic());
                    user.setCoverPhoto("");

                    Intent intent;
                    if(user.getUserId().equals(Helper.getUser(ctx).getUserId())) {
                        intent = new Intent(ctx, MyProfileActivity.class);
                    } else {
                        intent = new Intent(ctx, UserProfileActivity.class);
                    }
                    intent.putExtra("USER", new Gson().toJson(user));
                    ctx.startActivity(intent);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(ctx.getResources().getColor(R.color.textColor));
                }
            };

            SpannableStringBuilder ssb1 = new SpannableStringBuilder();

            CalligraphyTypefaceSpan s1 = new CalligraphyTypefaceSpan(TypefaceUtils.load(ctx.getAssets(), "fonts/Lato-Bold.ttf"));

            ssb1.append(title1)
                    .append(" "+comment1.getCommentText());
            ssb1.setSpan(s1, 0, title1.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb1.setSpan(clickSpan1, 0, title1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.comment1TextView.setText(ssb1, TextView.BufferType.SPANNABLE);
            holder.comment1TextView.setMovementMethod(LinkMovementMethod.getInstance());

            // The second preview is built the same way, with its own span, font instance and
            // builder.
            String title2 = comment2.getFirstname() + " " + comment2.getLastname();
            ClickableSpan clickSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Log.d("Help", "Please");
                    User user = new User();
                    user.setFirstname(comment2.getFirstname());
                    user.setLastname(comment2.getLastname());
                    user.setUserId(comment2.getUserId());
                    user.setProfilePic(comment2.getProfilePic());
                    user.setCoverPhoto("");

                    Intent intent;
                    if(user.getUserId().equals(Helper.getUser(ctx).getUserId())) {
                        intent = new Intent(ctx, MyProfileActivity.class);
                    } else {
                        intent = new Intent(ctx, UserProfileActivity.class);
                    }
                    intent.putExtra("USER", new Gson().toJson(user));
                    ctx.startActivity(intent);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(ctx.getResources().getColor(R.color.textColor));
                }
            };

            SpannableStringBuilder ssb2 = new SpannableStringBuilder();

            CalligraphyTypefaceSpan s2 = new CalligraphyTypefaceSpan(TypefaceUtils.load(ctx.getAssets(), "fonts/Lato-Bold.ttf"));

            ssb2.append(title2)
                    .append(" "+comment2.getCommentText());
            ssb2.setSpan(s2, 0, title2.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb2.setSpan(clickSpan2, 0, title2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.comment2TextView.setText(ssb2, TextView.BufferType.SPANNABLE);
            holder.comment2TextView.setMovementMethod(LinkMovementMethod.getInstance());

            //hide the view all button
            holder.viewAllButton.setVisibility(View.GONE);
            // Both previews and the divider are shown, while the view-all row stays hidden because
            // both comments are already visible.
            holder.comment1TextView.setVisibility(View.VISIBLE);
            holder.comment2TextView.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
        } else if(len == 0) {
            //hide the views
            holder.comment1TextView.setVisibility(View.GONE);
            // With no comments, the second preview, the view-all row and the divider are hidden
            // along with the first preview.
            holder.comment2TextView.setVisibility(View.GONE);
            holder.viewAllButton.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        } else {
            //show the view all button
            final Comment comment1 = eventEntries.get(position).getComments().get(0);
            // Any count other than 0, 1 or 2 uses only the first two comments in the list, which
            // must hold at least two entries; the rest are reached through the view-all row.
            final Comment comment2 = eventEntries.get(position).getComments().get(1);

            // Same bold, clickable name prefix as the single-comment case.
            String title1 = comment1.getFirstname() + " " + comment1.getLastname();
            ClickableSpan clickSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Log.d("Help", "Please");
                    User user = new User();
                    user.setFirstname(comment1.getFirstname());
                    user.setLastname(comment1.getLastname());
                    user.setUserId(comment1.getUserId());
                    user.setProfilePic(comment1.getProfilePic());
                    user.setCoverPhoto("");

                    Intent intent;
                    if(user.getUserId().equals(Helper.getUser(ctx).getUserId())) {
                        intent = new Intent(ctx, MyProfileActivity.class);
                    } else {
                        intent = new Intent(ctx, UserProfileActivity.class);
                    }
                    intent.putExtra("USER", new Gson().toJson(user));
                    ctx.startActivity(intent);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(ctx.getResources().getColor(R.color.textColor));
                }
            };

            SpannableStringBuilder ssb1 = new SpannableStringBuilder();

            CalligraphyTypefaceSpan s1 = new CalligraphyTypefaceSpan(TypefaceUtils.load(ctx.getAssets(), "fonts/Lato-Bold.ttf"));

            ssb1.append(title1)
                    .append(" "+comment1.getCommentText());
            ssb1.setSpan(s1, 0, title1.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb1.setSpan(clickSpan1, 0, title1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.comment1TextView.setText(ssb1, TextView.BufferType.SPANNABLE);
            holder.comment1TextView.setMovementMethod(LinkMovementMethod.getInstance());

            String title2 = comment2.getFirstname() + " " + comment2.getLastname();
            // Second preview span; it opens the second commenter's profile.
            ClickableSpan clickSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Log.d("Help", "Please");
                    User user = new User();
                    user.setFirstname(comment2.getFirstname());
                    user.setLastname(comment2.getLastname());
                    user.setUserId(comment2.getUserId());
                    user.setProfilePic(comment2.getProfilePic());
                    user.setCoverPhoto("");

                    Intent intent;
                    if(user.getUserId().equals(Helper.getUser(ctx).getUserId())) {
                        intent = new Intent(ctx, MyProfileActivity.class);
                    } else {
                        intent = new Intent(ctx, UserProfileActivity.class);
                    }
                    intent.putExtra("USER", new Gson().toJson(user));
                    ctx.startActivity(intent);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(ctx.getResources().getColor(R.color.textColor));
                }
            };

            SpannableStringBuilder ssb2 = new SpannableStringBuilder();

            CalligraphyTypefaceSpan s2 = new CalligraphyTypefaceSpan(TypefaceUtils.load(ctx.getAssets(), "fonts/Lato-Bold.ttf"));

            ssb2.append(title2)
                    .append(" "+comment2.getCommentText());
            ssb2.setSpan(s2, 0, title2.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb2.setSpan(clickSpan2, 0, title2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.comment2TextView.setText(ssb2, TextView.BufferType.SPANNABLE);
            holder.comment2TextView.setMovementMethod(LinkMovementMethod.getInstance());

            // The count is formatted into the view-all string resource; with a count of 5, that
            // number is inserted into the label.
            holder.viewAllCommentsTextView.setText(ctx.getString(R.string.view_all_comments, len));
            holder.comment1TextView.setVisibility(View.VISIBLE);
            holder.comment2TextView.setVisibility(View.VISIBLE);
            // Unlike the two-comment case, the view-all row is shown here.
            holder.viewAllButton.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends a like when a connection is available, and otherwise shows the internet error through
     * Helper. The body is an AppRequest holding a ServiceRequest whose params carry the signed-in
     * user id, the post owner's id and the post id.
     */
    private void likeEntry(String postId, String otherUserId) throws JSONException {
        if(Helper.isInternetAvailable(ctx)) {
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", Helper.getUser(ctx).getUserId());
            params.put("other_user_id", otherUserId);
            params.put("post_id", postId);
            serviceRequest.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);
            Gson gson = new Gson();
            // Gson turns the request objects into a JSON string, which is then parsed into a
            // JSONObject; a failure in that parse is the JSONException passed up to the click
            // handler.
            JSONObject jsonObject = new JSONObject(gson.toJson(appRequest));

            // Called before every request; it turns on the library's request logging.
            AndroidNetworking.enableLogging();
            // A POST with a JSON body that is never cached and always goes to the network, at
            // IMMEDIATE priority. The reply arrives on the listener after this method has
            // returned.
            AndroidNetworking.post("https://www.app-server.example/appapi/like_entry")
                    .addJSONObjectBody(jsonObject)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            Log.w("HEADERS", okHttpResponse.headers().toString());
                            try {
                                response.getInt("success");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", "" + anError.getErrorDetail());
                            Log.e("ERROR", anError.getErrorCode()+"");
                            Helper.showInternetError(ctx);
                        }
                    });

        } else {
            // Offline: no request is sent, but the caller has already changed the flag and count.
            Helper.showInternetError(ctx);
        }
    }

    /**
     * Same request shape as likeEntry, but the params hold only the signed-in user id and the post
     * id, with no owner id.
     */
    private void unLikeEntry(String postId) throws JSONException {
        if(Helper.isInternetAvailable(ctx)) {
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", Helper.getUser(ctx).getUserId());
            params.put("post_id", postId);
            serviceRequest.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(gson.toJson(appRequest));

            AndroidNetworking.enableLogging();
            // Same POST settings as the like request: JSON body, no cache, network only, IMMEDIATE
            // priority.
            AndroidNetworking.post("https://www.app-server.example/appapi/unlike_entry")
                    .addJSONObjectBody(jsonObject)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            Log.w("HEADERS", okHttpResponse.headers().toString());
                            try {
                                response.getInt("success");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", "" + anError.getErrorDetail());
                            Log.e("ERROR", anError.getErrorCode()+"");
                            Helper.showInternetError(ctx);
                        }
                    });

        } else {
            Helper.showInternetError(ctx);
        }
    }

    /**
     * "follower" is the signed-in user and "following" is the other user; the same pair is sent to
     * unfollow.
     */
    private void followUser(String otherUserId) throws JSONException {
        if(Helper.isInternetAvailable(ctx)) {
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("follower", Helper.getUser(ctx).getUserId());
            params.put("following", otherUserId);
            serviceRequest.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(gson.toJson(appRequest));

            AndroidNetworking.enableLogging();
            // Same POST settings as the like requests; the reply is handled after the button has
            // already switched to "following".
            AndroidNetworking.post("https://www.app-server.example/appapi/follow_user")
                    .addJSONObjectBody(jsonObject)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            Log.w("HEADERS", okHttpResponse.headers().toString());
                            try {
                                response.getInt("success");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", "" + anError.getErrorDetail());
                            Log.e("ERROR", anError.getErrorCode()+"");
                            Helper.showInternetError(ctx);
                        }
                    });

        } else {
            Helper.showInternetError(ctx);
        }
    }

    /**
     * Identical params to followUser; only the endpoint differs.
     */
    private void unFollowUser(String otherUserId) throws JSONException {
        if(Helper.isInternetAvailable(ctx)) {
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("follower", Helper.getUser(ctx).getUserId());
            params.put("following", otherUserId);
            serviceRequest.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(gson.toJson(appRequest));

            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.app-server.example/appapi/unfollow_user")
                    .addJSONObjectBody(jsonObject)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            Log.w("HEADERS", okHttpResponse.headers().toString());
                            try {
                                response.getInt("success");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", "" + anError.getErrorDetail());
                            Log.e("ERROR", anError.getErrorCode()+"");
                            Helper.showInternetError(ctx);
                        }
                    });

        } else {
            Helper.showInternetError(ctx);
        }
    }

    /**
     * Reads the shared list's current size, so it reflects any change the caller made to the list.
     */
    @Override
    public int getItemCount() {
        return eventEntries.size();
    }


    /**
     * Holds the row's views so each bind reuses them instead of searching the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView profileImageView;

        TextView comment1TextView;
        TextView comment2TextView;
        TextView nameTextView;
        TextView viewAllCommentsTextView;
        TextView likes_count;
        View divider;
        ImageView  likeImageView, mainImage;
        CardView likeButton, commentButton, viewAllButton, profileButton;
        VideoView video_view;
        AppCompatButton but_follow;

        /**
         * Every id must exist in the row layout, or findViewById returns null and the first bind
         * that uses that view throws.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            comment1TextView = itemView.findViewById(R.id.text_comment1);
            comment2TextView = itemView.findViewById(R.id.text_comment2);
            nameTextView = itemView.findViewById(R.id.text_person_name);
            viewAllCommentsTextView = itemView.findViewById(R.id.text_all_comments);
            likes_count = itemView.findViewById(R.id.likes_count);
            divider = itemView.findViewById(R.id.divider);
            likeImageView = itemView.findViewById(R.id.like_image_view);
            mainImage = itemView.findViewById(R.id.img_entry_image);
            profileImageView = itemView.findViewById(R.id.img_profile_image_view);
            likeButton = itemView.findViewById(R.id.but_entry_like);
            commentButton = itemView.findViewById(R.id.but_entry_comment);
            viewAllButton = itemView.findViewById(R.id.but_view_comments);
            profileButton = itemView.findViewById(R.id.but_profile);
            video_view = itemView.findViewById(R.id.video_view);
            but_follow = itemView.findViewById(R.id.but_follow);
        }
    }

}
