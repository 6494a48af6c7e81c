/*
 * Generic RecyclerView adapter that fills each row in two phases. Each data object reports an enum
 * type. The enum's ordinal is the view type, and the enum value supplies the row layout, the view
 * holder, and two data objects. The fast object loads and shows synchronously while binding. The
 * long object loads in an AsyncTask and then shows on the main thread. A result can also come from
 * a position-keyed cache instead of a new load. The holder's item view tag stores the task in
 * flight, so rebinding a recycled holder can cancel the earlier load.
 */
package belrilor.ralvizo.com.belrilor.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class AsyncAdapter<DATA_TYPES_ENUM extends Enum<DATA_TYPES_ENUM> & AsyncAdapter.IDataType, DATA_OBJECT extends AsyncAdapter.IDataObject>
        extends RecyclerView.Adapter<AsyncAdapter.AsyncAdapterViewHolder> {

    private final List<DATA_OBJECT> dataObjectList;
    /**
     * Controls only whether cached results are used when binding; results are added to the cache
     * either way.
     */
    private final boolean isCacheEnabled;
    /**
     * Holds the last holder created by onCreateViewHolder and is overwritten each time.
     */
    private AsyncAdapterViewHolder customViewHolder;
    private Context context;
    /**
     * These two fields are replaced with new objects from the row's type on every bind. Each async
     * loader keeps its own reference, so overwriting them does not affect loads already running.
     */
    private IFastLoadedData fastLoadedData;
    private ILongLoadedData longLoadedData;
    private Cache cache;
    /**
     * Both animation types start as NO_ANIMATION until the setters change them.
     */
    private AnimationType showItemAnimationType;
    private AnimationType hideItemAnimationType;


    public AsyncAdapter(List<DATA_OBJECT> dataObjectList, boolean isCacheEnabled, Context context) {
        this.dataObjectList = dataObjectList;
        this.cache = new Cache();
        this.context = context;
        this.isCacheEnabled = isCacheEnabled;
        hideItemAnimationType = AnimationType.NO_ANIMATION;
        showItemAnimationType = AnimationType.NO_ANIMATION;
    }

    public void setHideItemAnimationType(AnimationType animationType) {
        hideItemAnimationType = animationType;
    }

    public void setShowItemAnimation(AnimationType animationType) {
        showItemAnimationType = animationType;
    }

    @Override
    public AsyncAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getDataType must map the ordinal back to the same constant. Example: with {TEXT, IMAGE},
        // view type 1 must give IMAGE.
        DATA_TYPES_ENUM type = getDataType(viewType);
        Integer xmlId = type.setItemRowXML();
        View mainView = LayoutInflater.from(parent.getContext()).inflate(xmlId, parent, false);

        // The type's holder must extend AsyncAdapterViewHolder, or this cast throws.
        customViewHolder = (AsyncAdapterViewHolder) type.setCustomViewHolder(mainView);
        return customViewHolder;
    }

    @Override
    public void onBindViewHolder(AsyncAdapterViewHolder customViewHolder, int position) {
        DATA_OBJECT data = dataObjectList.get(position);
        // The enum on the data object picks the fast and long loaders for this bind.
        DATA_TYPES_ENUM type = (DATA_TYPES_ENUM) data.getDataType();
        customViewHolder.setOnItemClickListener(data, context);
        customViewHolder.setOnItemLongClickListener(data, context);
        fastLoadedData = (IFastLoadedData) type.setFastLoadedDataObject();
        longLoadedData = (ILongLoadedData) type.setLongLoadedDataObject();
        // Fast data is loaded and shown on the calling thread before any background work starts.
        fastLoadedData.loadData(data, context);
        fastLoadedData.showData(customViewHolder);

        // A recycled holder may still have a load running for its old position. Cancelling it with
        // interruption stops AsyncTask from calling that task's onPostExecute, so the old result
        // is never drawn into this row.
        if (customViewHolder.hasRunningAsyncTask()) {
            ((AsyncTask) customViewHolder.getRunningAsyncTask()).cancel(true);
        }
        // Looked up even when caching is off. The lookup only hits if both the position and the
        // enum type match.
        CacheItem cacheItem = cache.getCacheItemByIndexInAsyncAdapter(position, type);
        if (isCacheEnabled && cacheItem != null) {
            longLoadedData = cacheItem.getLongLoadedData();
            // The true flag tells the long object the data came from the cache, and no background
            // task starts.
            longLoadedData.showData(customViewHolder, showItemAnimationType, true);
        } else {
            AsyncAdapterLoader asyncAdapterLoader = new AsyncAdapterLoader(position, data, longLoadedData, customViewHolder, type);
            asyncAdapterLoader.execute();
            // The task is recorded in the holder's tag after it starts; onPostExecute clears the
            // tag again.
            customViewHolder.setRunningAsyncTask(asyncAdapterLoader);
        }
    }

    @Override
    public int getItemCount() {
        return dataObjectList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal of the item's enum becomes the view type, so each enum constant gets its own
        // pool of holders.
        return ((Enum) dataObjectList.get(position).getDataType()).ordinal();
    }

    /**
     * Must return the enum constant whose ordinal equals viewType, matching getItemViewType.
     */
    public abstract DATA_TYPES_ENUM getDataType(int viewType);

    /**
     * Per-type factory: the layout to inflate, the holder to wrap it, and new fast and long data
     * objects for each bind.
     */
    public interface IDataType<FAST_LOADED_DATA, LONG_LOADED_DATA, CUSTOM_VIEW_HOLDER> {
        Integer setItemRowXML();

        CUSTOM_VIEW_HOLDER setCustomViewHolder(View v);

        FAST_LOADED_DATA setFastLoadedDataObject();

        LONG_LOADED_DATA setLongLoadedDataObject();

    }

    /**
     * loadData runs on a background thread. showData and clearLayout are called on the main thread
     * with the adapter's animation types.
     */
    public interface ILongLoadedData<DATA_OBJECT, CUSTOM_VIEW_HOLDER extends RecyclerView.ViewHolder> {
        void loadData(DATA_OBJECT data, Context context);

        void showData(CUSTOM_VIEW_HOLDER customViewHolder, AnimationType animationType, boolean fromCache);

        void clearLayout(CUSTOM_VIEW_HOLDER customViewHolder, AnimationType animationType);
    }

    /**
     * Both methods run on the main thread during binding, so loadData should stay short.
     */
    public interface IFastLoadedData<DATA_OBJECT, CUSTOM_VIEW_HOLDER extends RecyclerView.ViewHolder> {
        void loadData(DATA_OBJECT data, Context context);

        void showData(CUSTOM_VIEW_HOLDER customViewHolder);
    }

    public interface IDataObject<DATA_TYPES_ENUM> {
        DATA_TYPES_ENUM getDataType();
    }

    /**
     * Each constant animates every view in the list on its own; NO_ANIMATION leaves the views
     * untouched.
     */
    public enum AnimationType {
        NO_ANIMATION {
            @Override
            public void animate(List<View> viewList) {
            }
        },
        CLASSIC_FADE_IN_ANIMATION {
            @Override
            public void animate(List<View> viewList) {
                for (View view : viewList) {
                    // Fades from fully transparent to opaque over 500 ms; the listener does
                    // nothing.
                    AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(500);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override

                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                    });

                    // Start animating the view
                    view.startAnimation(anim);
                }
            }
        },
        CLASSIC_FADE_OUT_ANIMATION {
            @Override
            public void animate(List<View> viewList) {
                for (View view : viewList) {
                    // The opposite of the fade in: opaque to fully transparent over 500 ms.
                    AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setDuration(500);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override

                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                    });

                    // Start animating the view
                    view.startAnimation(anim);
                }
            }
        };

        public abstract void animate(List<View> viewList);
    }

    /**
     * Uses the item view's tag as the slot for the running task, so subclasses must not put
     * anything else in that tag.
     */
    public abstract static class AsyncAdapterViewHolder extends RecyclerView.ViewHolder {


        public AsyncAdapterViewHolder(View itemView) {
            super(itemView);

        }

        public void setRunningAsyncTask(Object asyncTask) {
            itemView.setTag(asyncTask);
        }

        public Object getRunningAsyncTask() {
            return itemView.getTag();
        }

        /**
         * Any non-null tag counts as a running task.
         */
        public boolean hasRunningAsyncTask() {
            return itemView.getTag() != null;
        }

        public abstract void setOnItemClickListener(IDataObject data, Context context);

        public abstract void setOnItemLongClickListener(IDataObject data, Context context);

    }

    /**
     * A finished long-load result, together with the position and enum type it was loaded for.
     */
    private class CacheItem {
        private final DATA_TYPES_ENUM dataType;
        private final int index;
        private final ILongLoadedData longLoadedData;

        public CacheItem(int index, ILongLoadedData longLoadedData, DATA_TYPES_ENUM dataType) {
            this.longLoadedData = longLoadedData;
            this.index = index;
            this.dataType = dataType;
        }

        public int getIndex() {
            return index;
        }

        public ILongLoadedData getLongLoadedData() {
            return longLoadedData;
        }

        public DATA_TYPES_ENUM getDataType() {
            return dataType;
        }
    }

    /**
     * Entries are keyed by adapter position. An entry is returned only when its stored type equals
     * the type asked for.
     */
    private class Cache {

        private Map<Integer, CacheItem> cacheMap;

        public Cache() {
            cacheMap = new WeakHashMap<>();
        }

        /**
         * An existing entry with the same position and type is left as it is. An entry whose type
         * differs is replaced.
         */
        public void addItemToCache(int cacheIndex, ILongLoadedData dataObjectToCache, DATA_TYPES_ENUM dataType) {
            if (!cacheContainsItemByIndexInAsyncAdapter(cacheIndex, dataType)) {
                CacheItem cacheItem = new CacheItem(cacheIndex, dataObjectToCache, dataType);
                this.cacheMap.put(cacheIndex, cacheItem);
            }
        }

        public boolean cacheContainsItemByIndexInAsyncAdapter(int cacheIndex, DATA_TYPES_ENUM dataTypeInItem) {
            return getCacheItemByIndexInAsyncAdapter(cacheIndex, dataTypeInItem) != null;
        }

        public CacheItem getCacheItemByIndexInAsyncAdapter(int cacheIndex, DATA_TYPES_ENUM dataTypeInItem) {
            CacheItem cacheItem = cacheMap.get(cacheIndex);
            if (cacheItem == null) {
                return null;
            } else {
                // A type mismatch at the same position is treated as a miss. For example, an IMAGE
                // result cached at position 3 is not returned for a TEXT row at position 3.
                return dataTypeInItem.equals(cacheItem.getDataType()) ? cacheItem : null;
            }
        }
    }

    /**
     * Runs one long load for one position. It keeps its own references to the data, loader, holder
     * and type, so later binds that change the adapter's fields do not reach it.
     */
    private class AsyncAdapterLoader extends AsyncTask<Void, Void, Void> {

        private final int index;
        private final DATA_OBJECT dataObject;
        private final ILongLoadedData longLoadedData;
        private final AsyncAdapterViewHolder customViewHolder;
        private final DATA_TYPES_ENUM dataType;

        public AsyncAdapterLoader(int index, DATA_OBJECT dataObject, ILongLoadedData longLoadedData, AsyncAdapterViewHolder customViewHolder, DATA_TYPES_ENUM dataType) {
            this.index = index;
            this.dataObject = dataObject;
            this.longLoadedData = longLoadedData;
            this.customViewHolder = customViewHolder;
            this.dataType = dataType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread; only loadData is called here, and nothing touches views.
            longLoadedData.loadData(dataObject, context);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // context must be an Activity, or this cast throws. Clearing comes before showing, so
            // the hide animation runs first and the new content is then animated in.
            super.onPostExecute(aVoid);
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    longLoadedData.clearLayout(customViewHolder, hideItemAnimationType);
                    longLoadedData.showData(customViewHolder, showItemAnimationType, false);
                }
            });
            // The result is cached under the position this task was created for, not the holder's
            // current position.
            cache.addItemToCache(index, longLoadedData, dataType);
            // Clearing the tag marks the holder as idle, so the next bind does not try to cancel a
            // finished task.
            customViewHolder.setRunningAsyncTask(null);
        }
    }

}
