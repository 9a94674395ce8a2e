/*
 * Shows one row per course section with a toggle icon for whether that section's audio is stored
 * offline, and lets the user download or delete that audio after a confirmation dialog. The
 * per-section flag lives in the "BAudioDownloader" shared preferences under "OfflineMode" plus the
 * row position, and each bind reads it again. Downloads are started through the App object, and
 * their progress comes back as EventBus messages. These messages only arrive between onStart and
 * onStop, and they drive a progress overlay. A message that reports a finished download stores the
 * flag and refreshes the list. onCreateView must run before onStart, because onStart uses the
 * views it looks up.
 */
package com.ralvivex.skesl.apps.beginner.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivex.skesl.App;
import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.message.BOfflineEventMessage;
import com.ralvivex.skesl.util.ConnectionMonitor;
import com.ralvivex.skesl.util.L;
import com.ralvivex.skesl.widget.ProgressIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BOfflineModeFragment extends Fragment {
  /**
   * Returns a plain instance; call initData on it to also turn on instance retention.
   */
  public static BOfflineModeFragment newInstance() {
    return new BOfflineModeFragment();
  }
  final String TAG = this.getClass().getSimpleName();

  private ProgressIndicator pi_download_status;
  private ViewGroup viewDownloadDlg;
  private View rootView = null;
  private static final String OFFLINE_MODE = "offline";


  private RecyclerView rvSections;

  /**
   * Marks the fragment as retained across configuration changes and returns the same object, so
   * calls can chain as newInstance().initData().
   */
  public BOfflineModeFragment initData() {
    setRetainInstance(true);
    return this;
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    L.d(TAG, "onCreateView()");
    // Inflated with attachToRoot false because the fragment manager attaches the returned view
    // itself.
    View ret = inflater.inflate(R.layout.bfragment_main_offline, container, false);



    viewDownloadDlg = (ViewGroup)ret.findViewById(R.id.download_windows);
    pi_download_status = (ProgressIndicator)ret.findViewById(R.id.pi_download_status);


    rvSections = (RecyclerView) ret.findViewById(R.id.recyclerView);
    // The position of each title is also the section index passed to download and delete and used
    // in the preference key, so position 0 reads "OfflineMode0". Reordering this array changes
    // which stored flag each title shows.
    rvSections.setAdapter(new SectionAdapter(new String[]{"Very Berry Basic","Easy Peasy","Simply Cool","Medi-ogre","Middle Fiddle","Mediummy","Hardly Hollow","Diffi-colt","Finally Advanced"}));
    rvSections.setHasFixedSize(true);


    LinearLayoutManager llm = new LinearLayoutManager(getContext());
    rvSections.setLayoutManager(llm);




    rootView = ret;

    return ret;
  }

  @Override
  public void onStart() {

    super.onStart();

    // If the App singleton still holds a download task when the fragment becomes visible again,
    // the overlay is shown with its progress reset to 0 until the next progress event arrives.
    if (App.singleton.btaskOfflineDownload != null) {
      showProgressBar();
    }
    else {
      hideProgressBar();
    }

    // Rebinds every row so the icons pick up flags that changed while this fragment was stopped
    // and not receiving events.
    rvSections.getAdapter().notifyDataSetChanged();

    // Registered only while started, so events posted while stopped are not delivered here; the
    // task check and the refresh above cover that gap.
    EventBus.getDefault().register(this);

  }

  @Override
  public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }


  // -------------- Offline mode buttons click handler ---------------------

  public void downloadAudioFiles(final int nIndex) {
    // Network availability is checked when Yes is pressed, not when the dialog opens. With no
    // connection an error dialog is shown and nothing starts. Otherwise the index goes to
    // App.bstartDownload, and progress returns through onEventMessage.
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);


    builder.setMessage("Download all audio files for this course?")
      .setCancelable(false)
      .setPositiveButton("Yes",
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                  if (!ConnectionMonitor.isNetworkAvailable(getContext())) {
                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getContext())
                            .setMessage("The download failed. Please check your internet connection and try again.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                              // The OK button only dismisses the dialog.
                              public void onClick(DialogInterface dialog, int which) {
                              }
                            })
                            .show();
                    return;
                  }
                  App app = (App) getContext().getApplicationContext();
                  app.bstartDownload(nIndex);

                }
              })
      .setNegativeButton("No", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
        }
      });
    AlertDialog alert = builder.create();
    alert.show();

  }

  public void deleteAudioFiles(final int nIndex) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);

    builder.setMessage("Delete all audio files for this course?")
      .setCancelable(false)
      .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        // The data is removed through the App first, then the flag is cleared. The rebind
        // requested by notifyDataSetChanged runs on a later layout pass, after apply() has already
        // updated the in-memory preference, so the row shows the off icon.
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
          App app = (App) getContext().getApplicationContext();
          app.bDeleteOfflineData(nIndex);
          setContentOffline(nIndex, false);
          setOfflineModeStatus(nIndex, false);
        }
      })
      .setNegativeButton("No", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
        }
      });
    AlertDialog alert = builder.create();
    alert.show();

  }


  /**
   * Resets the indicator to 0 and disables the root view; the overlay stays until hideProgressBar
   * is called.
   */
  public void showProgressBar() {
    viewDownloadDlg.setVisibility(View.VISIBLE);
    pi_download_status.setProgress(0.0f);
    rootView.setEnabled(false);


  }

  public void hideProgressBar() {

    viewDownloadDlg.setVisibility(View.INVISIBLE);
    rootView.setEnabled(true);
  }

  /**
   * Also forces the overlay visible, so a progress event on its own is enough to show it.
   */
  public void setProgress(float progress) {
    viewDownloadDlg.setVisibility(View.VISIBLE);
    pi_download_status.setProgress(progress);
  }

  /**
   * Both arguments are ignored. All rows are rebound, and each icon comes from the stored
   * preference in onBindViewHolder.
   */
  public void setContentOffline(int nIndex, Boolean isOffLine) {
    rvSections.getAdapter().notifyDataSetChanged();
  }

  private Boolean getOfflineModeStatus(int nIndex) {
    // Defaults to false when the key was never written, so a section that was never downloaded
    // shows the off icon.
    boolean bResult = getContext().getSharedPreferences("BAudioDownloader", Context.MODE_PRIVATE).getBoolean("OfflineMode" + nIndex, false);
    return bResult;
  }

  private void setOfflineModeStatus(int nIndex, boolean bOffline) {
    getContext().getSharedPreferences("BAudioDownloader", Context.MODE_PRIVATE).edit().putBoolean("OfflineMode" + nIndex, bOffline).apply();
  }

  /**
   * Handles offline download events posted on the event bus.
   *
   * @param eventMessage the download event
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMessage(BOfflineEventMessage eventMessage) {

    // The type decides how the payload is read. Type 1002 must carry a Float, and type 1003 must
    // carry an Integer section index, otherwise the cast throws on the main thread. Types not
    // listed fall through and do nothing.
    switch (eventMessage.getType()) {

      case 1000:
        showProgressBar();
        break;
      case 1001:
        hideProgressBar();
        break;
      case 1002:
        showProgressBar();
        setProgress((Float) eventMessage.getObj());
        break;
      case 1003:
        hideProgressBar();
        int nIndex = (int)eventMessage.getObj();
        setContentOffline(nIndex, true);
        // Persisting the flag is what keeps the on icon after the app restarts.
        setOfflineModeStatus(nIndex, true);
        break;
      case 1004:
        hideProgressBar();
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getContext())
                .setMessage("The download failed. Please check your internet connection and try again.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                  public void onClick(DialogInterface dialog, int which) {
                  }
                })
                .show();
        break;
      
    }
  }

  /**
   * A non-static inner class, so rows can call the fragment's download, delete and preference
   * methods directly.
   */
  class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder{
      public TextView title;
      public ImageView button;

      public ViewHolder(View view) {
        super(view);
        title = (TextView)view.findViewById(R.id.sectionTitle);
        button = (ImageView)view.findViewById(R.id.btnSwitch);
      }
    }
    private String[] sections;
    public SectionAdapter(String[] sections) {
      this.sections = sections;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // create a new view
      LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
      View v = layoutInflater.inflate(R.layout.boffline_mode_adapter_item, parent, false);
      ViewHolder vh = new ViewHolder(v);
      return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
      // The flag is read once at bind time and captured by the click listener. The row must be
      // rebound after the flag changes, as setContentOffline does, or a second tap repeats the old
      // action.
      final boolean bDownloaded = getOfflineModeStatus(position);
      holder.title.setText(sections[position]);
      holder.button.setImageResource(bDownloaded?R.drawable.ic_offlinemode_on:R.drawable.ic_offlinemode_off);
      holder.button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if(bDownloaded) {
            deleteAudioFiles(position);
          }
          else {
            downloadAudioFiles(position);
          }
        }
      });

    }

    @Override
    public int getItemCount() {
      return sections.length;
    }
  }
}
