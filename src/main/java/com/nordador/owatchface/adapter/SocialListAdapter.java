/*
 * Lists five social services in a RecyclerView, one row each, with the signed-in ones placed
 * first. sortArray fills order with service codes 1 to 5 from each session's isLogin.
 * onBindViewHolder maps a row's code to its service and shows either the account's name and
 * picture or a sign-in prompt. Row clicks call back into the host's SocialAdmin to log in or out.
 * After a login change the host calls refresh so the rows are rebuilt.
 */
package com.nordador.owatchface.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordador.owatchface.R;
import com.nordador.owatchface.extenal.facebook.FacebookSession;
import com.nordador.owatchface.extenal.flickr.FlickrSession;
import com.nordador.owatchface.extenal.instagram.InstagramSession;
import com.nordador.owatchface.extenal.pinterest.PinterestSession;
import com.nordador.owatchface.extenal.tumblr.TumblrSession;
import com.nordador.owatchface.manager.SocialManager;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class SocialListAdapter extends RecyclerView.Adapter<SocialListAdapter.SimpleViewHolder> {

    private Context context;
    SocialAdmin socialAdmin;
    SocialManager socialManager;
    /**
     * Maps row position to a service code: 1 pinterest, 2 instagram, 3 flickr, 4 tumblr, 5
     * facebook.
     */
    int[] order;

    FacebookSession facebookSession;
    InstagramSession instagramSession;
    TumblrSession tumblrSession;
    FlickrSession flickrSession;
    PinterestSession pinterestSession;

    /**
     * Implemented by the host. Each row click calls the login or logout method for that row's
     * service, depending on its current state.
     */
    public interface SocialAdmin{
        void loginPinterest();
        void loginInstagram();
        void loginFlickr();
        void loginTumblr();
        void loginFacebook();

        void logoutPinterest();
        void logoutInstagram();
        void logoutFlickr();
        void logoutTumblr();
        void logoutFacebook();
    }

    /**
     * Holds the three views of a row, looked up once per inflated item view and reused when the
     * row is recycled.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        CircleImageView profileImg;
        ImageView socialIconImg;
        TextView profileName;

        public SimpleViewHolder(View view) {
            super(view);
            profileImg = (CircleImageView)view.findViewById(R.id.social_list_item_profile_img);
            socialIconImg = (ImageView)view.findViewById(R.id.social_list_item_sns_icon);
            profileName = (TextView)view.findViewById(R.id.social_list_item_sign_in_txt);
        }
    }

    /**
     * Takes each session singleton once, so later isLogin calls read the same objects that the row
     * bindings use.
     */
    public SocialListAdapter(Context context, SocialAdmin socialAdmin) {
        this.context = context;
        this.socialAdmin = socialAdmin;

        socialManager   = SocialManager.getInstance(context);
        facebookSession = FacebookSession.getIntance(context);
        instagramSession = InstagramSession.getInstance(context);
        tumblrSession = TumblrSession.getInstance(context);
        flickrSession = FlickrSession.getInstance(context);
        pinterestSession = PinterestSession.getInstance(context);

        order = new int[5];

        sortArray();
    }

    /**
     * The order has to be rebuilt before notifyDataSetChanged, or rows would rebind with the old
     * positions after a login or logout.
     */
    public void refresh(){
        sortArray();
        notifyDataSetChanged();
    }

    /**
     * Fills five slots in two passes over the same fixed order. The first pass takes the signed-in
     * services and the second the rest. With only instagram and facebook signed in, the result is
     * {2,5,1,3,4}. If a session's isLogin changes between the two passes, a service can be listed
     * twice or not at all.
     */
    private void sortArray(){
        order   = new int[5];

        int count   = 0;

    /** pinterest */
        if (pinterestSession.isLogin()) {
            order[count] = 1;
            count++;
        }
    /** instagram */
        if (instagramSession.isLogin()) {
            order[count] = 2;
            count++;
        }
    /** flickr */
        if (flickrSession.isLogin()) {
            order[count] = 3;
            count++;
        }
    /** tumblr */
        if (tumblrSession.isLogin()) {
            order[count] = 4;
            count++;
        }
        /** facebook */
        if (facebookSession.isLogin()) {
            order[count] = 5;
            count++;
        }

        /** pinterest */
        if (!pinterestSession.isLogin()) {
            order[count] = 1;
            count++;
        }
        /** instagram */
        if (!instagramSession.isLogin()) {
            order[count] = 2;
            count++;
        }
        /** flickr */
        if (!flickrSession.isLogin()) {
            order[count] = 3;
            count++;
        }
        /** tumblr */
        if (!tumblrSession.isLogin()) {
            order[count] = 4;
            count++;
        }
        /** facebook */
        if (!facebookSession.isLogin()) {
            // By this point at most four slots are used, so this write lands in the last slot and
            // count needs no increment.
            order[count] = 5;
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.social_list_item, parent, false);
        return new SimpleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {
        // Every branch follows one pattern: set the service icon, then bind either the signed-in
        // state (name, profile picture, logout on click) or the signed-out state (sign-in text,
        // cleared picture, login on click).
        if(order[position] == 1){
            holder.socialIconImg.setImageResource(R.drawable.sns_icon_pinterest);

            if(pinterestSession.isLogin()){
                // The signed-in color is set on each bind because a recycled holder may still
                // carry the signed-out color.
                holder.profileName.setTextColor(Color.parseColor("#3B85C4"));
                holder.profileName.setText(pinterestSession.getUserName());

                Picasso.with(context)
                        .load(pinterestSession.getUserProfileImage())
                        .into(holder.profileImg);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        socialAdmin.logoutPinterest();
                    }
                });
            }else{
                holder.profileName.setTextColor(Color.parseColor("#797979"));
                holder.profileName.setText(R.string.social_list_item_sign_in);
                // The picture is cleared because a recycled holder may still show another
                // account's image.
                holder.profileImg.setImageDrawable(null);

                // The click listener is replaced on every bind, so a recycled row never calls the
                // previous service's action.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        socialAdmin.loginPinterest();
                    }
                });
            }
        }else if(order[position] == 2){
            holder.socialIconImg.setImageResource(R.drawable.sns_icon_insta);

            if(instagramSession.isLogin()){
                holder.profileName.setTextColor(Color.parseColor("#3B85C4"));
                holder.profileName.setText(instagramSession.getUsername());

                Picasso.with(context)
                        .load(instagramSession.getProfileUrl())
                        .into(holder.profileImg);


                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        socialAdmin.logoutInstagram();
                    }
                });
            }else{
                holder.profileName.setTextColor(Color.parseColor("#797979"));
                holder.profileName.setText(R.string.social_list_item_sign_in);
                holder.profileImg.setImageDrawable(null);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        socialAdmin.loginInstagram();
                    }
                });
            }
        }else if(order[position] == 3){
            holder.socialIconImg.setImageResource(R.drawable.sns_icon_flickr);

            if(flickrSession.isLogin()){
                holder.profileName.setTextColor(Color.parseColor("#3B85C4"));
                holder.profileName.setText(flickrSession.getUsername());

                Picasso.with(context)
                        .load(flickrSession.getUserProfileImage())
                        .into(holder.profileImg);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        socialAdmin.logoutFlickr();
                    }
                });
            }else{
                holder.profileName.setTextColor(Color.parseColor("#797979"));
                holder.profileName.setText(R.string.social_list_item_sign_in);
                holder.profileImg.setImageDrawable(null);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        socialAdmin.loginFlickr();
                    }
                });
            }
        }else if(order[position] == 4){
            holder.socialIconImg.setImageResource(R.drawable.sns_icon_tumblr);

            if(tumblrSession.isLogin()){
                holder.profileName.setTextColor(Color.parseColor("#3B85C4"));
                holder.profileName.setText(tumblrSession.getUserName());

                Picasso.with(context)
                        .load(tumblrSession.getUserProfileImage())
                        .into(holder.profileImg);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        socialAdmin.logoutTumblr();
                    }
                });
            }else{
                holder.profileName.setTextColor(Color.parseColor("#797979"));
                holder.profileName.setText(R.string.social_list_item_sign_in);
                holder.profileImg.setImageDrawable(null);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        socialAdmin.loginTumblr();
                    }
                });
            }
        }else if(order[position] == 5){
            holder.socialIconImg.setImageResource(R.drawable.sns_icon_fb);

            if(facebookSession.isLogin()){
                holder.profileName.setTextColor(Color.parseColor("#3B85C4"));
                holder.profileName.setText(facebookSession.getUserName());

                Picasso.with(context)
                        .load(facebookSession.getUserProfileImage())
                        .into(holder.profileImg);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        socialAdmin.logoutFacebook();
                    }
                });
            }else{
                holder.profileName.setTextColor(Color.parseColor("#797979"));
                holder.profileName.setText(R.string.social_list_item_sign_in);
                holder.profileImg.setImageDrawable(null);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        socialAdmin.loginFacebook();
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // This is always 5, one row per service, whatever the login state.
        return order.length;
    }
}
