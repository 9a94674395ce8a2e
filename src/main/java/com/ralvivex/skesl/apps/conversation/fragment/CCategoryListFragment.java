/*
 * Lists the lesson categories for one mode in a RecyclerView and hands the position of a tapped
 * row to the host CMainActivity. The mode arrives through newInstance, is read back from the
 * arguments in onCreateView, and decides the title and every CLessonManager query. onCreateView
 * loads the category names, picks a grid for landscape or a single column for portrait through
 * setRecyclerViewLayoutManager, attaches CategoryAdapter and pre-caches each category image.
 * CategoryAdapter binds each row by index, so the category array and the asset-name array are read
 * at the same position. onConfigurationChanged swaps the layout manager again on an orientation
 * change and keeps the scroll position.
 */
package com.ralvivex.skesl.apps.conversation.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.conversation.CMainActivity;
import com.ralvivex.skesl.apps.conversation.data.manager.CLessonManager;
import com.ralvivex.skesl.util.ImageProcess;
import com.ralvivex.skesl.util.L;

public class CCategoryListFragment extends CBaseFragment {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Lesson mode, 1 by default; onCreateView overwrites it from the arguments when they hold one,
     * and the adapter reads it on every bind, so it must be settled before rows are shown.
     */
    public int mode = 1;


    /**
     * Binds category names to rows; the array reference is kept as given, and its order defines
     * the position passed on clicks.
     */
    class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

        private String[] mCategorySet = null;

        public CategoryAdapter(String[] categorySet) {
            mCategorySet = categorySet;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.crow_category, parent, false);

            // The cast requires the host to be a CMainActivity; any other host throws
            // ClassCastException here when the first row is created.
            return new ViewHolder(v, (CMainActivity) getActivity());
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            final String category = mCategorySet[position];

            // Row colors follow the orientation so the pattern fits the layout chosen in
            // onCreateView: two columns in landscape, one in portrait.
            Configuration config = viewHolder.getMainView().getContext().getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // With two columns, positions 0 and 3 of each group of four are tinted, which
                // gives a checkerboard: 4 gives 0 and is tinted, 5 gives 1 and is white, then 6
                // and 7 give white and tinted, so each row starts with the color the row above
                // ended on.
                switch (position % 4) {
                    case 0: {
                        int color = Color.rgb(192, 217, 239);
                        viewHolder.getMainView().setBackgroundColor(color);
                    }
                    break;
                    case 1:
                        viewHolder.getMainView().setBackgroundColor(Color.WHITE);
                        break;
                    case 2:
                        viewHolder.getMainView().setBackgroundColor(Color.WHITE);
                        break;
                    case 3: {
                        int color = Color.rgb(192, 217, 239);
                        viewHolder.getMainView().setBackgroundColor(color);
                    }
                    break;
                }
            } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // In one column even rows are tinted and odd rows white; orientations other than
                // these two set no background here.
                switch (position % 2) {
                    case 0: {
                        int color = Color.rgb(192, 217, 239);
                        viewHolder.getMainView().setBackgroundColor(color);
                    }
                    break;
                    case 1:
                        viewHolder.getMainView().setBackgroundColor(Color.WHITE);
                        break;
                }
            }

            // The asset list is indexed with the category position, so it must be in the same
            // order and at least as long as the category array; a shorter one throws
            // ArrayIndexOutOfBoundsException.
            String firstAsset = CLessonManager.getCategoryAssetNames(mode)[position];
            ImageProcess.loadAssetImage(getActivity(), firstAsset, viewHolder.getImageView());

            viewHolder.getTitleView().setText(category);
            // Both counts query CLessonManager on every bind with the same category name and mode,
            // and only the array length is shown.
            viewHolder.getSummarySubCategoryView().setText(
                    String.format("%d Categories", CLessonManager.getSubCategories(getContext(), category, mode).length)
            );
            viewHolder.getSummaryConversationView().setText(
                    String.format("%d Conversations", CLessonManager.getDataByCategory(getContext(), category, mode).length)
            );
        }

        @Override
        public int getItemCount() {
            // A null array shows an empty list instead of throwing.
            if (mCategorySet == null)
                return 0;

            return mCategorySet.length;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final View mainView;
            private final ImageView imageView;
            private final TextView titleView;
            private final TextView summarySubCategoryView;
            private final TextView summaryConversationView;

            /**
             * The activity is handed in once so the click listener can call it directly.
             */
            public ViewHolder(View itemView, final CMainActivity finalActivity) {
                super(itemView);

                mainView = itemView;
                mainView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // getAdapterPosition returns NO_POSITION while the holder is not tied to a
                        // data position, such as during a pending update; the click is dropped
                        // then instead of passing an invalid index.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }

                        // Only the position is sent, so the activity must resolve it against the
                        // same category order this fragment loaded for its mode.
                        finalActivity.showLessonsFragment(getAdapterPosition());
                    }
                });

                imageView = (ImageView) itemView.findViewById(R.id.ui_image);
                titleView = (TextView) itemView.findViewById(R.id.ui_title);
                summarySubCategoryView = (TextView) itemView.findViewById(R.id.ui_category_summary);
                summaryConversationView = (TextView) itemView.findViewById(R.id.ui_conversation_summary);
            }

            public ImageView getImageView() {
                return imageView;
            }
            public TextView getTitleView() {
                return titleView;
            }
            public TextView getSummarySubCategoryView() {
                return summarySubCategoryView;
            }
            public TextView getSummaryConversationView() {
                return summaryConversationView;
            }
            public View getMainView() {
                return mainView;
            }
        }
    }



    protected RecyclerView uiRecyclerView;
    /**
     * Records which manager is installed; onCreateView sets it from the orientation and
     * setRecyclerViewLayoutManager keeps it in step.
     */
    protected LayoutManagerType mCurrentLayoutManagerType;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected CategoryAdapter mAdapter;
    private String[] mCategoryDataSet = null;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Columns in the landscape grid; the groups of four in the bind colors depend on there being
     * two.
     */
    private static final int SPAN_COUNT = 2;

    /**
     * Mode is also kept in the arguments, so a fragment rebuilt by the system through its empty
     * constructor gets it back in onCreateView.
     */
    public static CCategoryListFragment newInstance(int _mode) {
        CCategoryListFragment fragment = new CCategoryListFragment();
        fragment.mode = _mode;
        Bundle args = new Bundle();
        args.putInt("mode", _mode);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		/* debug */
        L.d(TAG, "onCreateView()");

        if (getArguments() != null) {
            // The field value is the fallback when the key is absent.
            mode = getArguments().getInt("mode", mode);
        }

        // Any mode other than 1 or 2, including 3, gets the regular title.
        if( mode == 1 ) {
            mTitle = "Beginner Conversations";
        } else if( mode == 2 ) {
            mTitle = "Business Conversations";
        } else {
            mTitle = "Regular Conversations";
        }

        mSubTitle = "Categories";

        mCategoryDataSet = CLessonManager.getCategories(getContext(), mode);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.cfragment_main_categories, container, false);

        uiRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // This manager is replaced by setRecyclerViewLayoutManager below; because it is never
        // installed on the RecyclerView, that call finds no manager and starts at scroll position
        // 0.
        mLayoutManager = new LinearLayoutManager(getActivity());

        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        mAdapter = new CategoryAdapter(mCategoryDataSet);
        uiRecyclerView.setAdapter(mAdapter);

        // Pre-caching runs after the adapter is attached and covers every asset of the mode, not
        // only the visible rows.
        String[] assets = CLessonManager.getCategoryAssetNames(mode);
        for (String category_name : assets) {
            ImageProcess.preCacheAssetImage(getActivity(), category_name);
        }

        return view;
    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (uiRecyclerView.getLayoutManager() != null) {
            // The cast holds for both managers because GridLayoutManager extends
            // LinearLayoutManager; the first fully visible row is restored after the swap.
            scrollPosition = ((LinearLayoutManager) uiRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            // Any other enum value falls back to a single column.
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        uiRecyclerView.setLayoutManager(mLayoutManager);
        uiRecyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public  void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientation is read from the resources rather than newConfig; anything but landscape,
        // including an undefined orientation, gets the linear list.
        int orientation = getResources().getConfiguration().orientation;
        if( orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRecyclerViewLayoutManager(LayoutManagerType.GRID_LAYOUT_MANAGER);
        } else {
            setRecyclerViewLayoutManager(LayoutManagerType.LINEAR_LAYOUT_MANAGER);
        }
    }
}
