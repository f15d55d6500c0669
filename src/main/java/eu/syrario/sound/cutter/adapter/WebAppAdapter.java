/*
 * Shows a list of apps fetched from a web store, with a single loading row until the fetch ends.
 * loadApps builds a Retrofit provider for the given base URL on first use, then runs FetchAppsTask
 * in the background; its result comes back on the main thread to addApps. The loading flag blocks
 * a second fetch while one runs, and the loaded flag decides whether getCount, getItemViewType and
 * getView show the loading row or the fetched apps. Icons load through Picasso, asking for resized
 * images when an app allows it.
 */
package eu.syrario.sound.cutter.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import cn.pedant.SweetAlert.ProgressHelper;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

import eu.syrario.sound.cutter.R;
import eu.syrario.sound.cutter.entity.AppModel;
import eu.syrario.sound.cutter.repository.ApplicationProvider;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebAppAdapter extends ArrayAdapter<AppModel> {
    /**
     * Set while a fetch is in flight; getAndSet in loadApps lets only one caller start a fetch
     * until addApps resets it.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * False until a non-null result arrives; while false the adapter reports one loading row
     * whatever items it holds.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);

    private final LayoutInflater inflater;
    private int imageSize;
    private Picasso picasso = Picasso.get();
    private VectorDrawableCompat placeholder;
    private ApplicationProvider provider;

    public WebAppAdapter(Context context, int resource, List<AppModel> data, LayoutInflater inflater) {
        super(context, resource, data);
        this.inflater = inflater;
        // getDimension returns pixels as a float and the cast drops the fraction, e.g. 96.75
        // becomes 96; this width is used in resized image URLs.
        this.imageSize = (int) context.getResources().getDimension(R.dimen.discover_image_size);
    }

    @Override
    public boolean isEnabled(int position) {
        // The loading row, view type 1, can't be clicked.
        return getItemViewType(position) != 1 && super.isEnabled(position);
    }

    public void loadApps(String storeUrl) {
        if (loading.getAndSet(true)) {
            return;
        }
        // Clearing loaded puts the list back into its single loading row until results arrive;
        // clear drops the items of an earlier fetch and tells the list.
        this.loaded.set(false);
        clear();
        // The provider is built once, so later calls reuse the first base URL even if storeUrl
        // differs; Retrofit also requires that URL to end with "/".
        if (provider == null) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(interceptor);

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(storeUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(builder.build())
                    .build();

            this.provider = retrofit.create(ApplicationProvider.class);
        }

        // onPostExecute runs on the main thread, so addApps changes the adapter there and not on
        // the worker.
        new FetchAppsTask() {
            @Override
            protected void onPostExecute(List<AppModel> models) {
                onAppsReceived(models);
            }

            protected void onAppsReceived(List<AppModel> models) {
                addApps(models);
            }
        }.execute(provider);
    }

    /**
     * A null list means the request threw or had no body, and the adapter is then left as it is,
     * ready for another loadApps.
     */
    private void addApps(List<AppModel> models) {
        this.loading.set(false);
        if (models == null) {
            return;
        }
        // loaded is set first, so the list is told of the count it will show.
        this.loaded.set(true);
        this.addAll(models);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // While not loaded the count is 1 even with no items, which is the loading row.
        if (!this.loaded.get()) {
            return 1;
        }

        return super.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (!loaded.get()) {
            return 1;
        }
        return 2;
    }

    private View getLoadingView(int position, View convertView, ViewGroup parent) {
        View root = convertView;
        // A recycled view may be an app row, so reuse it only when its tag is a LoadingItemHolder.
        if (convertView == null || !(convertView.getTag() instanceof LoadingItemHolder)) {
            root = inflater.inflate(R.layout.web_app_adapter_loading_item, parent, false);
            root.setTag(new LoadingItemHolder(root));
        }

        return root;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            return getLoadingView(position, convertView, parent);
        }

        AppModel app = getItem(position);
        View root = convertView;
        if (root == null || !(root.getTag() instanceof ListItemHolder)) {
            root = inflater.inflate(R.layout.web_app_adapter_list_item, parent, false);
            root.setTag(new ListItemHolder(root));
        }


        ListItemHolder holder = (ListItemHolder) root.getTag();
        holder.title.setText(app.getName());
        holder.installs.setText(app.getInstalls());
        holder.description.setText(app.getDescription());

        Log.d("WebAdapter", "Image URL: " + this.buildImageUrl(app, holder));
        loadIcon(root.getContext(), buildImageUrl(app, holder), holder.image);

        return root;
    }

    @SuppressWarnings("deprecation")
    private void loadIcon(Context context, String link, ImageView target) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N the vector placeholder is given by resource id.
            picasso.load(link).fit().centerCrop().placeholder(R.drawable.ic_android).error(R.drawable.ic_android).into(target);
        } else {
            // Below N the placeholder is inflated once through VectorDrawableCompat and the same
            // drawable is reused for every row and for errors.
            if (placeholder == null) {
                placeholder = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_android, null);
            }
            picasso.load(link).fit().centerCrop().placeholder(placeholder).error(placeholder).into(target);
        }
    }

    private String buildImageUrl(AppModel app, ListItemHolder holder) {
        // request a resized image when the server supports it
        return app.isSupportImgResize() ? app.getImage() + "=w" + this.imageSize : app.getImage();
    }

    /**
     * Static, so the fetch itself holds no adapter reference; the anonymous subclass in loadApps
     * does.
     */
    private static class FetchAppsTask extends AsyncTask<ApplicationProvider, Void, List<AppModel>> {

        @Override
        protected List<AppModel> doInBackground(ApplicationProvider... providers) {
            return this.fetchApps(providers);
        }

        protected List<AppModel> fetchApps(ApplicationProvider... applicationProviders) {
            ApplicationProvider provider = applicationProviders[0];

            Call<List<AppModel>> call = provider.getApplications("com.example.sound.cutter");

            List<AppModel> result = null;
            try {
                // execute is synchronous, so it blocks this background thread until the response
                // or an error.
                Response<List<AppModel>> resp = call.execute();
                // Retrofit gives a null body for non-success responses, and any exception leaves
                // result null too; both reach addApps as null.
                result = resp.body();
            } catch (Exception e) {
            }

            return result;
        }

    }

    /**
     * Held in a row's tag so getView can refill a recycled app row without looking views up again.
     */
    private static final class ListItemHolder {
        private TextView title;
        private TextView installs;
        private TextView description;
        private ImageView image;

        public ListItemHolder(View target) {
            this.title = target.findViewById(R.id.tv_title);
            this.installs = target.findViewById(R.id.tv_installs);
            this.description = target.findViewById(R.id.tv_description);
            this.image = target.findViewById(R.id.iv_image);
        }
    }

    /**
     * Ties the row's progress wheel to a ProgressHelper when the row is built; the holder also
     * marks the view as a loading row for reuse checks.
     */
    private static final class LoadingItemHolder {
        private ProgressHelper progressHelper;
        private TextView message;
        private ProgressWheel progressWheel;

        public LoadingItemHolder(View target) {
            this.message = target.findViewById(R.id.tv_message);
            this.progressWheel = target.findViewById(R.id.progress_wheel);
            progressHelper = new ProgressHelper(target.getContext());
            progressHelper.setProgressWheel(progressWheel);
        }
    }
}
