package com.garrino.bts.screens.pastpapers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrino.bts.R;
import com.garrino.bts.pdf.PdfDownloadReceiver;
import com.garrino.bts.pdf.PdfDownloadService;
import com.garrino.bts.screens.home.pages.categories.model.Document;
import com.garrino.gak.ui.home.pages.PageFragment;
import com.garrino.genericak.utils.GAKPermissionsUtils;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a grid of past-paper documents and drives one pdf download at a time through
 * PdfDownloadService, then opens the finished file in an external viewer.
 */
public class PastPapersFragment extends PageFragment implements PdfDownloadReceiver.PastPaperPdfDownloadListener, ViewHolderListener {

    public static final String TAG = PastPapersFragment.class.getSimpleName();

    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 10;

    public static final String EXTRA_DOCUMENTS = "com.garrino.graduation.EXTRA_DOCUMENTS";
    public static final String EXTRA_CATEGORY_ID = "com.garrino.graduation.EXTRA_CATEGORY_ID";

    public static final int REQUEST_PDF = 1234;

    protected static final String STATE_PAST_PAPER_LOADING = "com.garrino.graduation.ui.fragments.STATE_PAST_PAPER_LOADING";

    protected PdfDownloadReceiver mPdfDownloadReceiver = new PdfDownloadReceiver();

    //Holds the past paper id thats displaying the loading view
    protected int pdfLoading = -1;

    //Holds the pdf title, that will be write during loading
    protected String pdfTitle = null;

    private RelativeLayout mLoadingView;
    private ProgressBar mLoadingProgress;
    private TextView mLoadingText;
    private RecyclerView pastPapersList;
    protected List<Document> mItems;

    private PastPapersRecyclerAdapter mAdapter;

    protected int mCategoryId = -1;

    public PastPapersFragment() {
    }

    /**
     * The list is copied into an ArrayList because Bundle.putParcelableArrayList only accepts that
     * type.
     */
    public static Bundle buildDefaultBundle(int categoryId, List<Document> documents) {
        Bundle b = new Bundle();
        b.putInt(EXTRA_CATEGORY_ID, categoryId);
        b.putParcelableArrayList(EXTRA_DOCUMENTS, new ArrayList<>(documents));
        return b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mCategoryId = args.getInt(EXTRA_CATEGORY_ID, 0);
            // Without arguments mItems stays null; the adapter then reports zero items.
            mItems = args.getParcelableArrayList(EXTRA_DOCUMENTS);
        }

        if (savedInstanceState != null) {
            int pdfLoadingId = savedInstanceState.getInt(STATE_PAST_PAPER_LOADING, -1);
            // -1 is what onSaveInstanceState writes when nothing was loading, so it is skipped
            // here.
            if (pdfLoadingId != -1) {
                pdfLoading = pdfLoadingId;
            }
        }

        setHasOptionsMenu(true);

        // The listener is attached before the receiver is registered, so no broadcast reaches it
        // before it has a listener.
        mPdfDownloadReceiver.registerListener(this);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPdfDownloadReceiver, PdfDownloadReceiver.getIntentFilter());
    }

    @Override
    public void onDestroy() {
        mPdfDownloadReceiver.unregisterListener(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPdfDownloadReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_past_papers, container, false);
        bindView(rootView);
        return rootView;
    }

    /**
     * Bind basically call findViewById to all the resources of the layout
     *
     * @param view the root view, resources might directly be the children of the root view in case of simple layouts
     */
    protected void bindView(View view) {
        mLoadingView = view.findViewById(R.id.download_layout);
        mLoadingProgress = view.findViewById(R.id.download_progress);
        mLoadingText = view.findViewById(R.id.download_message);
        pastPapersList = view.findViewById(R.id.recyclerView);
        // The column count comes from the grid_past_papers integer resource.
        pastPapersList.setLayoutManager(new GridLayoutManager(getContext(), getContext().getResources().getInteger(R.integer.grid_past_papers)));
        mAdapter = new PastPapersRecyclerAdapter(getContext(), this);
        // Replaces the adapter's initial empty list with mItems, which may be null.
        mAdapter.setDataset(mItems);
        pastPapersList.setAdapter(mAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PAST_PAPER_LOADING, pdfLoading);
    }

    @Override
    public void onStart() {
        super.onStart();

        // After recreation only the id survives, not the title or the progress. The overlay
        // restarts at 0 and the title is looked up again from the documents.
        if (pdfLoading != -1) {
            displayLoadingPdf(pdfLoading, 0);
            updateLoadingPdfTitle(pdfLoading, null);
        }

    }

    /**
     * Launch the pdf download, only if write external storage request is granter
     *
     * @param id         the local id
     * @param name       the pdf title
     * @param albumId the remote id
     */
    private void downloadOrDisplayPdf(int id, String name, String albumId) {
        // When this returns false, nothing starts here and the user must tap again.
        boolean alreadyGranted = GAKPermissionsUtils.requestStoragePermissions(this, R.string.storage_permission_explanation);

        if (alreadyGranted && getActivity() != null) {

            // pdfLoading must be set before displayLoadingPdf, which only acts when the ids match.
            // The pdf is opened later in onPdfDownloadCompleted, not in this method.
            if (pdfLoading == -1) {
                pdfLoading = id;
                displayLoadingPdf(pdfLoading, 0);
                updateLoadingPdfTitle(id, name);

                Intent intent = new Intent(getActivity(), PdfDownloadService.class);
                intent.setAction("com.garrino.ACTION_LOAD_PAST_PAPER_PDF");
                intent.putExtra("com.garrino.EXTRA_PAST_PAPER_ID", id);
                // This link ends with albumId, so the local file name derived from it is albumId
                // itself.
                intent.putExtra("com.garrino.EXTRA_PAST_PAPER_LINK", "https://cdn.example/prod/okulus/" + albumId);
                getActivity().startService(intent);
            }
        }
    }

    /**
     * Call back when a pdf download ends
     */
    private void endLoadingPdf() {
        pdfLoading = -1;
        pdfTitle = null;
        hideLoading();
    }

    /**
     * Open the pdf with the default app
     *
     * @param url the pdf url
     */
    protected void openPdf(String url) {
        if (getActivity() != null) {
            String fileName = getPastPaperPdfRelativeFileName(url);
            final Uri pdfUri = PdfDownloadService.getFileUri(getActivity(), fileName);

            // The file Uri is converted to a FileProvider content Uri so the viewer app can read
            // it through the granted flags.
            File pdfFile = new File(pdfUri.getPath());
            Uri mPdfUri = FileProvider.getUriForFile(getActivity(), getResources().getString(R.string.fileProviderAuthority), pdfFile);
            final Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setDataAndType(mPdfUri, "application/pdf");
            pdfIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                startActivityForResult(pdfIntent, REQUEST_PDF);
            } catch (ActivityNotFoundException e) {
                // case : no pdf reader available
                Toast.makeText(getActivity(), R.string.no_app_to_view_pdf, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Get the pdf file/relative name with its url
     * To provide more consistency, this will transform the official filename to a repeatable name, with no spaces
     *
     * @param remoteUrl The remote url
     * @return the local file name
     */
    private String getPastPaperPdfRelativeFileName(String remoteUrl) {
        // Uses the last path segment. For example, ".../Past paper.pdf" becomes
        // "Past%20paper.pdf". split drops trailing empty strings, so an input of "/" alone yields
        // an empty array and the whole url is kept.
        String[] split = remoteUrl.split("/");
        String fileName = split.length > 0 ? split[split.length - 1] : remoteUrl;
        if (!TextUtils.isEmpty(fileName)) {
            fileName = fileName.replace(" ", "%20");
        }
        return fileName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PDF) {
            //Just in case the download status changed when the pdf was displayed
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPdfDownloadStarted(int pastPaperId) {
        displayLoadingPdf(pastPaperId, 0);
    }

    @Override
    public void onPdfDownloadProgressed(int pastPaperId, float progress) {
        // The float is truncated, so 42.9 is shown as 42.
        displayLoadingPdf(pastPaperId, (int) progress);
    }

    @Override
    public void onPdfDownloadCompleted(int pastPaperId) {
        if (pdfLoading == pastPaperId) {
            // The overlay is cleared before opening, so a new tap is accepted on return from the
            // viewer.
            endLoadingPdf();

            if (!isDetached() && getActivity() != null) {
                String pdfUrl = getPdfUrlFromDatas(pastPaperId);

                if (pdfUrl != null)
                    openPdf(pdfUrl);
            }
        }
    }

    @Override
    public void onPdfDownloadFailed(int pastPaperId) {
        if (pdfLoading == pastPaperId) {
            endLoadingPdf();
        }

        // The toast is shown for any failed id, including one that is not pdfLoading.
        Toast.makeText(getActivity(), R.string.toast_pdf_download_past_paper_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Update the title into the loading view
     *
     * @param pastPaperId past paper id
     * @param cursorTitle the title if known, looked up from the data if empty
     */
    private void updateLoadingPdfTitle(int pastPaperId, String cursorTitle) {
        // A null or empty title falls back to the document's name. If that is not found either, an
        // empty string is shown.
        String pastPaperTitle = TextUtils.isEmpty(cursorTitle) ? getPdfTitleFromDatas(pastPaperId) : cursorTitle;
        pastPaperTitle = TextUtils.isEmpty(pastPaperTitle) ? "" : pastPaperTitle;
        // Only a non-empty title is cached, so a later call with pdfTitle null looks it up again.
        pdfTitle = TextUtils.isEmpty(pastPaperTitle) ? null : pastPaperTitle;

        // getActivity() must be non-null when this runs.
        mLoadingText.setText(getActivity().getResources().getString(R.string.pdf_download_past_paper_format, pastPaperTitle));
    }

    /**
     * Update the views to display loading view
     * This will only changed if requested past paper is the displaying one
     *
     * @param pastPaperId The requested past paper id
     * @param progress    The progress
     */
    private void displayLoadingPdf(int pastPaperId, int progress) {
        if (pdfLoading == pastPaperId) {
            updateLoadingPdfTitle(pastPaperId, pdfTitle);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingProgress.setProgress(progress);
        }
    }

    /**
     * Show the main content
     */
    private void hideLoading() {
        pdfTitle = null;
        mLoadingView.setVisibility(View.GONE);
        // Explicitly restores clickability of the list.
        pastPapersList.setClickable(true);
    }

    /**
     * Get the pdf url with its local id
     *
     * @param localId The local past paper id
     * @return the pdf url or null if not found
     */
    private String getPdfUrlFromDatas(int localId) {
        String url = null;
        if (mAdapter != null) {
            Document item = mAdapter.getItemWithId(localId);
            if (item != null) {
                url = "https://cdn.example/prod/okulus/" + item.getMedia().okulusId;
            }
        }
        return url;
    }

    /**
     * Get the pdf title with its local id
     *
     * @param localId The past paper id
     * @return the pdf title or null if not found
     */
    private String getPdfTitleFromDatas(int localId) {
        String title = null;
        if (mAdapter != null) {
            Document item = mAdapter.getItemWithId(localId);
            if (item != null) {
                title = item.name;
            }
        }
        return title;
    }

    @Override
    public void onClickViewHolder(int position) {
        // Only one download at a time. Documents without an okulusId only show a toast.
        if (pdfLoading == -1 && mAdapter != null) {

            Document doc = mAdapter.getItemAt(position);

            if(!TextUtils.isEmpty(doc.getMedia().okulusId))
                downloadOrDisplayPdf(doc.id, doc.name, doc.getMedia().okulusId);
            else {
                Toast.makeText(getContext(), R.string.pdf_not_available, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
