/*
 * Displays comments, each row showing the author's avatar, the author's name in bold followed by
 * the comment text, and a relative time. Rows are drawn from the list given to the constructor,
 * and deletions remove items from that same list. A long press on the text or on the row opens a
 * confirmation dialog only for comments whose user id matches the signed-in user's. Confirming
 * calls delComment to post the deletion to the server and removes the row locally at once.
 */
package com.king.klipking.adapters;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.geniusforapp.fancydialog.FancyAlertDialog;
import com.google.gson.Gson;
import com.king.klipking.R;
import com.king.klipking.helpers.Helper;
import com.king.klipking.models.AppRequest;
import com.king.klipking.models.Comment;
import com.king.klipking.models.ServiceRequest;
import com.king.klipking.models.User;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class CommentsListAdapter extends RecyclerView.Adapter<CommentsListAdapter.ViewHolder> {

    /**
     * The caller's list, held by reference and changed in place by deletions, so the caller sees
     * those removals too.
     */
    List<Comment> comments;
    Context ctx;
    /**
     * Read once at construction; its user id is compared with each comment's user id to decide
     * whether deletion is offered.
     */
    User myUser;
    PrettyTime prettyTime;
    /**
     * Parses the server's added-on timestamps. It is fixed to UTC and an English locale, so the
     * result does not depend on the device's zone or language.
     */
    SimpleDateFormat sdf;

    public CommentsListAdapter(Context ctx, List<Comment> comments) {
        this.ctx = ctx;
        this.comments = comments;
        myUser = Helper.getUser(ctx);
        prettyTime = new PrettyTime();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_comment_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // First and last name joined by one space; its length marks where the bold, clickable span
        // ends.
        String author = comments.get(position).getFirstname() + " " + comments.get(position).getLastname();

        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View textView) {
                Log.d("Help", "Please");
                Comment author = comments.get(holder.getAdapterPosition());

                User user = new User();
                user.setFirstname(author.getFirstname());
                user.setLastname(author.getLastname());
                user.setUserId(author.getUserId());
                user.setProfilePic(author.getProfilePic());
                user.setCoverPhoto("");

            }

            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
                ds.setColor(ctx.getResources().getColor(R.color.textColor));
            }
        };

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        // Typeface span that draws the author's name range in the bold asset font.
        CalligraphyTypefaceSpan boldTypef = new CalligraphyTypefaceSpan(TypefaceUtils.load(ctx.getAssets(), "fonts/Lato-Bold.ttf"));

        // For author "A B" and text "hi", the text becomes "A B hi" and both spans cover indices 0
        // to 3, so only the name is bold and clickable.
        spannableStringBuilder.append(author).append(" " + comments.get(position).getCommentText());

        spannableStringBuilder.setSpan(boldTypef, 0, author.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(clickableSpan, 0, author.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        holder.nameTextView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod routes touches on the text to the ClickableSpan; without it the span
        // is drawn but never receives clicks.
        holder.nameTextView.setMovementMethod(LinkMovementMethod.getInstance());


        try {
            // The UTC timestamp becomes a Date that PrettyTime renders relative to now; if parsing
            // fails, the time view is not updated on this bind.
            Date date = sdf.parse(comments.get(position).getAddedOn());
            holder.timeTextView.setText(prettyTime.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The avatar URL is the uploads path plus the stored file name. The image is
        // center-cropped to 300x300 and cached on disk, and the grey circle shows until it loads.
        Glide.with(ctx)
                .load("https://www.example-host.example/app/uploads/" + comments.get(position).getProfilePic())
                .apply(new RequestOptions()
                        .centerCrop()
                        .override(300, 300)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.bg_circle_grey)
                )
                .into(holder.profileImageView);

        holder.nameTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // the bound position goes stale once earlier items are removed
                final int pos = holder.getAdapterPosition();
                // NO_POSITION means the holder is no longer tied to an item, for example during
                // its removal animation, so the long press is ignored.
                if (pos == RecyclerView.NO_POSITION) {
                    return false;
                }
                final Comment comment = comments.get(pos);
                // Only the comment's own author gets the delete dialog; for anyone else false is
                // returned, so the long press is not consumed.
                if (comment.getUserId().equals(myUser.getUserId())) {
                    new FancyAlertDialog.Builder(ctx)
                            .setButtonsGravity(FancyAlertDialog.PanelGravity.CENTER)
                            .setTextSubTitle("Are you sure, You want to delete this comment ?")
                            .setNegativeColor(R.color.textColor)
                            .setNegativeButtonText(R.string.cancel)
                            .setOnNegativeClicked(new FancyAlertDialog.OnNegativeClicked() {
                                @Override
                                public void OnClick(View v, Dialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButtonText("Delete")
                            .setPositiveColor(R.color.accent)
                            .setOnPositiveClicked(new FancyAlertDialog.OnPositiveClicked() {
                                @Override
                                public void OnClick(View view, Dialog dialog) {
                                    try {
                                        // The server request runs asynchronously, and the lines
                                        // below remove the row at once without waiting for it. A
                                        // JSONException while building the body is only logged,
                                        // and the row is still removed.
                                        delComment(comment.getCommentId(), comment.getUserId());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    comments.remove(pos);
                                    // Calling notifyItemRemoved right after the list removal keeps
                                    // RecyclerView's positions in step with the list and animates
                                    // only that row away.
                                    notifyItemRemoved(pos);
                                    dialog.dismiss();
                                }
                            })
                            .setAutoHide(true)
                            .build().show();
                    return true;
                }
                return false;
            }
        });

        // Same ownership check and delete flow as the long press on the name text, attached here
        // to the whole row.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // the bound position goes stale once earlier items are removed
                final int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return false;
                }
                final Comment comment = comments.get(pos);
                if (comment.getUserId().equals(myUser.getUserId())) {
                    new FancyAlertDialog.Builder(ctx)
                            .setButtonsGravity(FancyAlertDialog.PanelGravity.CENTER)
                            .setTextSubTitle("Are you sure, You want to delete this comment ?")
                            .setNegativeColor(R.color.textColor)
                            .setNegativeButtonText(R.string.cancel)
                            .setOnNegativeClicked(new FancyAlertDialog.OnNegativeClicked() {
                                @Override
                                public void OnClick(View v, Dialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButtonText("Delete")
                            .setPositiveColor(R.color.accent)
                            .setOnPositiveClicked(new FancyAlertDialog.OnPositiveClicked() {
                                @Override
                                public void OnClick(View view, Dialog dialog) {
                                    try {
                                        delComment(comment.getCommentId(), comment.getUserId());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    comments.remove(pos);
                                    notifyItemRemoved(pos);
                                    dialog.dismiss();
                                }
                            })
                            .setAutoHide(true)
                            .build().show();
                    return true;
                }
                return false;
            }
        });

        holder.profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Comment author = comments.get(holder.getAdapterPosition());

                User user = new User();
                user.setFirstname(author.getFirstname());
                user.setLastname(author.getLastname());
                user.setUserId(author.getUserId());
                user.setProfilePic(author.getProfilePic());
                user.setCoverPhoto("");
            }
        });

    }


    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Posts comment_id and user_id in the same ServiceRequest/AppRequest envelope used elsewhere;
     * with no connection it only shows the connection error. Visible feedback comes only from a
     * non-1 success value or a network error. A success reply changes nothing further, because the
     * row has already been removed by the caller.
     */
    private void delComment(final String commentId, String userId) throws JSONException {
        if (Helper.isInternetAvailable(ctx)) {
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("comment_id", commentId);
            params.put("user_id", userId);
            serviceRequest.setParams(params);

            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);

            Gson gson = new Gson();
            JSONObject obj = new JSONObject(gson.toJson(appRequest));
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.example-host.example/app/appapi/delete_comment")
                    .addJSONObjectBody(obj)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject result) {
                            Log.w("HEADERS", response.headers().toString());
                            try {
                                int success = result.getInt("success");
                                if (success == 1) {
                                } else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(ctx.getString(R.string.error), ctx);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.showInternetError(ctx);
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", anError.getErrorCode() + "");
                        }
                    });
        } else {
            Helper.showInternetError(ctx);
        }
    }

    /**
     * Holds the avatar, text and time views, looked up once per inflated row, so binding does not
     * search the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView profileImageView;
        TextView nameTextView, timeTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            profileImageView = itemView.findViewById(R.id.item_img_user_profile);
            nameTextView = itemView.findViewById(R.id.item_comment);
            timeTextView = itemView.findViewById(R.id.comment_time);
        }
    }
}
