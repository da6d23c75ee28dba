package com.normelix.conservativerss;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

// Used to adapt list of articles into RecyclerView cards found in FeedFragment
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.ArticleViewHolder> {

    // Items in list of articles
    private List<ArticleEntry> articles;

    // Controller for click events
    private OnItemClickListener listener;

    // Holds views for RecyclerView
    static class ArticleViewHolder extends RecyclerView.ViewHolder {
        final TextView articleTitle;
        final TextView articleAuthor;
        final TextView articleDate;
        final TextView articleSummary;
        final ImageView articleImage;

        // Assigns view references
        ArticleViewHolder(View view, final OnItemClickListener listener) {
            super(view);
            articleTitle = view.findViewById(R.id.article_title);
            articleAuthor = view.findViewById(R.id.article_author);
            articleDate = view.findViewById(R.id.article_date);
            articleSummary = view.findViewById(R.id.article_summary);
            articleImage = view.findViewById(R.id.article_image);

            // The listener is the one set when this holder was created. Holders made before
            // setOnItemClickListener keep the earlier value, which may be null.
            view.setOnClickListener(new View.OnClickListener() {

                // Passes click event with item position to listener
                public void onClick(View v) {
                    if (listener != null) {
                        // The position can be NO_POSITION while the item is being removed or the
                        // layout is updating. Such clicks are dropped.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }

    // Click event interface
    interface OnItemClickListener {
        void onItemClick(int position);
    }

    // Constructor
    FeedAdapter(List<ArticleEntry> articles) {
        // Keeps the caller's list, not a copy. Changes to that list show up here, and the adapter
        // must be notified of them.
        this.articles = articles;
    }

    // Sets listener for click events
    void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    // Called when RecyclerView needs a new RecyclerView.ViewHolder of the given type to represent an item
    // Maps the view to ViewHolder
    public FeedAdapter.ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_article, parent, false);
        return new ArticleViewHolder(view, listener);
    }

    // Called by RecyclerView to display the data at the specified position
    // Passes article at given position to ViewHolder
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        ArticleEntry article = articles.get(position);

        // Null fields become "" so a recycled holder never keeps the previous article's text.
        if (article.getTitle() != null) {
            holder.articleTitle.setText(article.getTitle());
        } else {
            holder.articleTitle.setText("");
        }

        if (article.getAuthor() != null) {
            holder.articleAuthor.setText(article.getAuthor());
        } else {
            holder.articleAuthor.setText("");
        }
        // Tests the text actually set, so both a null and an empty author hide the view.
        if (holder.articleAuthor.getText().length() == 0) {
            holder.articleAuthor.setVisibility(View.GONE);
        } else {
            holder.articleAuthor.setVisibility(View.VISIBLE);
        }

        holder.articleDate.setText(article.getDate());

        if (article.getSummary() != null) {
            holder.articleSummary.setText(article.getSummary());
        } else {
            holder.articleSummary.setText("");
        }
        // Same rule as the author: a null or empty summary hides the view, and any other summary
        // shows it.
        if (holder.articleSummary.getText().length() == 0) {
            holder.articleSummary.setVisibility(View.GONE);
        } else {
            holder.articleSummary.setVisibility(View.VISIBLE);
        }

        // Sets image in view
        if (article.getImage() != null) {
            // onlyScaleDown shrinks only images larger than 2048x1600, to fit inside that size with
            // their aspect ratio kept, and leaves smaller ones at their size. The placeholder shows
            // while loading, and the error drawable shows on failure.
            Picasso.get()
                    .load(article.getImage())
                    .resize(2048, 1600)
                    .centerInside()
                    .onlyScaleDown()
                    .placeholder(R.drawable.loading_img)
                    .error(R.drawable.error_img)
                    .into(holder.articleImage);
            holder.articleImage.setVisibility(View.VISIBLE);
        } else {
            // Cleared so a recycled view does not keep the previous article's image.
            holder.articleImage.setImageDrawable(null);
            holder.articleImage.setVisibility(View.GONE);
        }
    }

    // Returns size of list of articles
    public int getItemCount() {
        return articles.size();
    }

    // Gets ArticleEntry from list at given position
    ArticleEntry getArticleEntry(int position) {
        return articles.get(position);
    }
}
