/*
 * Hosts the image picker: it shows one folder's images from the device gallery or from a library,
 * lets the user change the folder, the sort order and the grid or list layout, and finishes with
 * the chosen image's URI or with RESULT_CANCELED. The static start helpers put the image source,
 * the multiselect flag and the action bar icon into intent extras, which onCreate reads, or it
 * reads the saved state when recreated. onCreate then reuses or creates the retained data, grid
 * and list fragments, and sets up folder navigation either as a side panel or as an action bar
 * spinner fed by loadFolders. Folder, sort and layout changes all end in contentDisplay.setFolder
 * or in showFragment.
 */
package com.melvevex.imagepicker;

import android.animation.LayoutTransition;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.melvevex.appconnect.v2.library.Folder;
import com.melvevex.quickview.AppPreferences;
import com.melvevex.quickview.LoggedInBaseActivity;
import com.melvevex.quickview.R;
import com.melvevex.quickview.UserPreferences;
import com.melvevex.quickview.data.FileSortOrder;
import com.melvevex.quickview.data.LibraryManager;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

import rx.Observable;
import rx.android.observables.AndroidObservable;
import rx.functions.Action1;
import rx.functions.Action2;

public class ImagePickerActivity extends LoggedInBaseActivity {
  /**
   * These keys name both the intent extras and the saved state entries, which is why restoreState
   * can read either bundle.
   */
  private static final String SELECTED_FOLDER_ID_KEY = "selected_folder_id";
  private static final String SELECTED_DISPLAY_TYPE_KEY = "selected_display_type";
  private static final String SORT_ORDER_KEY = "sort_order";
  private static final String ACTIONBAR_RESOURCE_KEY = "actionbar_resource";
  private static final String IMAGE_SOURCE_KEY = "image_source";
  private static final String CAN_MULTISELECT_KEY = "can_multiselect";
  private static final String NAVIGATION_VISIBILITY_KEY = "navigation_container_visibility";

  /**
   * Stays false unless the launching intent or the saved state says otherwise.
   */
  private boolean canMultiselect = false;
  /**
   * Created only in spinner mode, once loadFolders delivers; until then it is null.
   */
  private FolderSpinnerAdapter folderAdapter;
  protected LinearLayout pickerLayout;
  protected FrameLayout navigationContainer;
  protected FrameLayout filesContainer;
  /**
   * Zero means the default action bar icon is kept.
   */
  private int actionBarResource;
  /**
   * Gallery is kept when neither the extras nor the saved state carry a source.
   */
  private ImagePickerImageSource imageSource = ImagePickerImageSource.Gallery;
  private ImagePickerDisplayType displayType;
  private FileSortOrder sortOrder;
  private String selectedFolderId;
  private ImagePickerGridFragment gridFragment;
  private ImagePickerListFragment listFragment;
  /**
   * Points at whichever of the grid or list fragment showFragment last put on screen; it is null
   * until then.
   */
  private FolderContentDisplay contentDisplay;

  @Inject
  protected UserPreferences _userPreferences;
  @Inject
  protected LibraryManager _libraryManager;
  @Inject
  protected AppPreferences _appPreferences;
  /**
   * Providers defer building a folder source until onCreate knows which image source it needs.
   */
  @Inject
  protected Provider<GalleryFolderSourceFactory> _galleryFolderSourceFactoryProvider;
  @Inject
  protected Provider<LibraryFolderSourceFactory> _libraryFolderSourceFactoryProvider;

  /**
   * Launches with the default icon and single selection.
   */
  public static void start(Activity activity, int requestCode,
      ImagePickerImageSource imageSource) {
    startForResult(activity, 0, requestCode, imageSource, false);
  }

  public static void startFromFragment(Fragment fragment, int requestCode,
      ImagePickerImageSource imageSource) {
    startFragmentForResult(fragment, 0, requestCode, imageSource, false);
  }

  public static void startFromFragmentForResult(Fragment fragment, int actionBarResource,
      int requestCode, ImagePickerImageSource imageSource) {
    startFragmentForResult(fragment, actionBarResource, requestCode, imageSource, false);
  }

  /**
   * The result comes back to the calling activity under requestCode.
   */
  public static void startForResult(Activity activity, int actionBarResource, int requestCode,
      ImagePickerImageSource imageSource, boolean canMultiselect) {
    Intent intent = new Intent(activity, ImagePickerActivity.class);
    intent.putExtra(IMAGE_SOURCE_KEY, imageSource);
    intent.putExtra(CAN_MULTISELECT_KEY, canMultiselect);
    intent.putExtra(ACTIONBAR_RESOURCE_KEY, actionBarResource);
    activity.startActivityForResult(intent, requestCode);
  }


  /**
   * Flattens the folder tree into one list in depth-first pre-order and emits it once, after the
   * source completes. For a root A whose children are B (which has child C) and D, the list is A,
   * B, C, D.
   */
  public static rx.Observable<ArrayList<Folder>> loadFolders(final FolderSourceFactory factory) {
    ArrayList<Folder> container = new ArrayList<Folder>();
    return factory.getFolders().collect(container, new
        Action2<ArrayList<Folder>, Folder>() {
          @Override
          public void call(ArrayList<Folder> container, Folder folder) {
            container.add(folder);
            addChildren(container, folder);
          }

          // Adds each child before that child's own children, recursing with no depth limit.
          private void addChildren(ArrayList<Folder> hierarchy, Folder folder) {
            List<Folder> children = folder.getChildren();
            if (children != null && children.size() > 0) {
              for (Folder child : children) {
                hierarchy.add(child);
                addChildren(hierarchy, child);
              }
            }
          }
        });
  }

  /**
   * Handles FolderSelectedEvent from the bus. A pick of the folder that is already selected is
   * ignored, and unlike the spinner path the choice is not written to user preferences.
   */
  @Subscribe
  public void handleFolderSelectedEvent(FolderSelectedEvent event) {
    if (selectedFolderId == null || !selectedFolderId.equals(event.getFolderId())) {
      selectedFolderId = event.getFolderId();
      if (contentDisplay != null) {
        contentDisplay.setFolder(selectedFolderId, sortOrder);
      }
    }
  }

  /**
   * Sets the same extras as startForResult, but the result is delivered through the fragment.
   */
  public static void startFragmentForResult(Fragment fragment, int actionBarResource,
      int requestCode, ImagePickerImageSource imageSource, boolean canMultiselect) {
    Intent intent = new Intent(fragment.getActivity(), ImagePickerActivity.class);
    intent.putExtra(IMAGE_SOURCE_KEY, imageSource);
    intent.putExtra(CAN_MULTISELECT_KEY, canMultiselect);
    intent.putExtra(ACTIONBAR_RESOURCE_KEY, actionBarResource);
    fragment.startActivityForResult(intent, requestCode);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_library_picker);

    // Animate layout changes in the files container
    ViewGroup targetLayout = (ViewGroup) findViewById(R.id.files_fragment_container);
    if (targetLayout != null) {
      targetLayout.setLayoutTransition(new LayoutTransition());
    }

    // Preferences are read first so that values from saved state or extras, applied next by
    // restoreState, take precedence.
    sortOrder = _appPreferences.getFileSortOrder();
    displayType = _appPreferences.getImagePickerDisplayType();
    Picasso.with(this).setIndicatorsEnabled(false);
    // Leaving without a pick therefore returns RESULT_CANCELED; the grid fragment switches it to
    // RESULT_OK on selection.
    setResult(RESULT_CANCELED);
    // Saved state wins over the launch extras; getExtras may return null, which restoreState
    // tolerates.
    if (savedInstanceState != null) {
      restoreState(savedInstanceState);
    } else if (getIntent() != null) {
      // Read the launch parameters from the intent extras
      Bundle extras = getIntent().getExtras();
      restoreState(extras);
    }


    FragmentManager fm = getSupportFragmentManager();
    RetainDataFragment dataFragment = (RetainDataFragment) fm
        .findFragmentByTag("RetainDataFragment");
    // The data fragment is looked up by tag, so a recreated activity reuses it instead of adding a
    // second one.
    if (dataFragment == null) {
      dataFragment = RetainDataFragment.newInstance(this);
      fm.beginTransaction().add(dataFragment, "RetainDataFragment").commit();
    }

    // Fragments restored by the manager are found by the tags that showFragment uses; the list tag
    // here must stay equal to the one in its replace call.
    gridFragment = (ImagePickerGridFragment) fm.findFragmentByTag(ImagePickerGridFragment.TAG);
    if (gridFragment == null) {
      gridFragment = ImagePickerGridFragment.newInstance(this, imageSource, canMultiselect);
    }
    listFragment = (ImagePickerListFragment) fm.findFragmentByTag("LibraryListFragment");
    if (listFragment == null) {
      listFragment = ImagePickerListFragment.newInstance(this, imageSource, canMultiselect);
    }
    // This runs after restoreState, so the folder remembered in user preferences replaces any
    // folder id from saved state or extras.
    switch (imageSource) {
    case Library:
      selectedFolderId = _userPreferences.getLibraryFolderId();
      break;
    case Gallery:
    default:
      selectedFolderId = _userPreferences.getGalleryFolderName();
      break;
    }

    final ActionBar actionBar = getActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    if (actionBarResource != 0) {
      actionBar.setIcon(actionBarResource);
    }
    // The same screen-size test in ImagePickerGridFragment.onViewCreated chooses the grid's column
    // counts, so the two tests must stay in step.
    if ((configuration.isLargeScreen() && configuration.isLandscape())
        || (configuration.isXLargeScreen() && !configuration.isLandscape())) {
      // For XLarge tablets and large landscape tablets, place the navigation in a side panel
      navigationContainer.setVisibility(View.VISIBLE);
      FolderListFragment folderListFragment = (FolderListFragment) fm
          .findFragmentById(R.id.navigation_fragment_container);
      // A panel restored with the activity is reused, and either way it is told the current
      // folder.
      if (folderListFragment == null) {
        folderListFragment = FolderListFragment.newInstance(this, imageSource);
        fm.beginTransaction()
            .add(R.id.navigation_fragment_container, folderListFragment)
            .commit();
      }
      folderListFragment.setSelectedFolderId(selectedFolderId);
    } else {
      // Otherwise, use a spinner in the action bar for folder navigation
      navigationContainer.setVisibility(View.GONE);
      actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
      actionBar.setDisplayShowTitleEnabled(false);
      FolderSourceFactory folderSourceFactory;
      switch (imageSource) {
      case Library:
        folderSourceFactory = _libraryFolderSourceFactoryProvider.get();
        break;
      case Gallery:
      default:
        folderSourceFactory = _galleryFolderSourceFactoryProvider.get();
        break;
      }
      // A final copy, so that the anonymous subscriber below can capture the chosen factory.
      final FolderSourceFactory sourceFactory = folderSourceFactory;
      // bindActivity ties delivery of the folder list to this activity; the spinner gets its
      // adapter and selection only once the list arrives.
      AndroidObservable
          .bindActivity(this, loadFolders(folderSourceFactory))
          .subscribe(new Action1<ArrayList<Folder>>() {
            @Override
            public void call(ArrayList<Folder> folders) {
              folderAdapter = new FolderSpinnerAdapter(actionBar.getThemedContext(), imageSource,
                  folders, sourceFactory);
              folderAdapter.setSelectedFolderId(selectedFolderId);
              actionBar.setListNavigationCallbacks(folderAdapter, navigationListener);
              // findPosition maps the remembered folder id to its index in the spinner.
              actionBar.setSelectedNavigationItem(folderAdapter.findPosition(selectedFolderId));
            }
          });
    }
    // Runs in both layouts and sets contentDisplay, which the menu and spinner handlers use.
    showFragment();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.act_library_picker, menu);
    // CreatedDate checks the recent item; Name, or any other order, checks the name item.
    if (sortOrder == FileSortOrder.CreatedDate) {
      MenuItem recentMenuItem = menu.findItem(R.id.action_sort_recent);
      if (recentMenuItem != null) {
        recentMenuItem.setChecked(true);
      }
    } else {
      MenuItem nameMenuItem = menu.findItem(R.id.action_sort_name);
      if (nameMenuItem != null) {
        nameMenuItem.setChecked(true);
      }
    }
    MenuItem swapViewItem = menu.findItem(R.id.action_swap_view);
    // The icon shows the layout the button switches to: a grid icon in list mode, a list icon
    // otherwise.
    switch (displayType) {
    case List:
      swapViewItem.setIcon(R.drawable.ic_action_grid);
      break;
    case Grid:
    default:
      swapViewItem.setIcon(R.drawable.ic_toggle_list);
      break;
    }
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;

    switch (item.getItemId()) {
    case android.R.id.home:
      onBackPressed();
      break;
    // Each sort item reloads the current folder at once and then stores the order for the next
    // launch.
    case R.id.action_sort_recent:
      item.setChecked(true);
      sortOrder = FileSortOrder.CreatedDate;
      contentDisplay.setFolder(selectedFolderId, sortOrder);
      _appPreferences.setFileSortOrder(sortOrder);
      break;
    case R.id.action_sort_name:
      item.setChecked(true);
      sortOrder = FileSortOrder.Name;
      contentDisplay.setFolder(selectedFolderId, sortOrder);
      _appPreferences.setFileSortOrder(sortOrder);
      break;
    case R.id.action_swap_view:
      // The layout flips, is stored in app preferences, and showFragment swaps the other fragment
      // into the container.
      if (displayType == ImagePickerDisplayType.Grid) {
        displayType = ImagePickerDisplayType.List;
        item.setIcon(R.drawable.ic_action_grid);
      } else {
        displayType = ImagePickerDisplayType.Grid;
        item.setIcon(R.drawable.ic_toggle_list);
      }
      _appPreferences.setImagePickerDisplayType(displayType);
      showFragment();
      break;
    default:
      result = super.onOptionsItemSelected(item);
      break;
    }
    return result;
  }

  /**
   * Everything restoreState reads is stored here, including the navigation panel visibility that
   * toggleNavigationVisibility may have changed.
   */
  @Override protected void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);

    savedInstanceState.putString(SELECTED_FOLDER_ID_KEY, selectedFolderId);
    savedInstanceState.putBoolean(CAN_MULTISELECT_KEY, canMultiselect);
    savedInstanceState.putInt(ACTIONBAR_RESOURCE_KEY, actionBarResource);
    savedInstanceState.putSerializable(SELECTED_DISPLAY_TYPE_KEY, displayType);
    savedInstanceState.putSerializable(SORT_ORDER_KEY, sortOrder);
    savedInstanceState.putSerializable(IMAGE_SOURCE_KEY, imageSource);
    savedInstanceState.putInt(NAVIGATION_VISIBILITY_KEY, navigationContainer.getVisibility());
  }

  @Override protected String getScreenName() {
    String name;
    // Maps each source to a fixed label; the default branch gives Unknown.
    switch (imageSource) {
    case Gallery:
      name = "Device Gallery";
      break;
    case Library:
      name = "Library Gallery";
      break;
    default:
      name = "Unknown";
      break;
    }
    return name;
  }

  /**
   * On a spinner selection the chosen folder becomes current, is shown at once, and is saved to
   * the user preference for the image source, so onCreate reopens it next time.
   */
  private ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener() {
    @Override public boolean onNavigationItemSelected(int itemPosition, long itemId) {
      selectedFolderId = folderAdapter.getFolderId(itemPosition);
      folderAdapter.setSelectedFolderId(selectedFolderId);
      contentDisplay.setFolder(selectedFolderId, sortOrder);
      switch (imageSource) {
      case Library:
        _userPreferences.setLibraryFolderId(selectedFolderId);
        break;
      case Gallery:
      default:
        _userPreferences.setGalleryFolderName(selectedFolderId);
        break;
      }
      return false;
    }
  };

  /**
   * The folder and sort order are set on the fragment before it is swapped in, and replace uses
   * the same tags that onCreate searches for, so a recreated activity finds the fragment again.
   */
  private void showFragment() {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    if (displayType == ImagePickerDisplayType.Grid) {
      gridFragment.setFolder(selectedFolderId, sortOrder);
      contentDisplay = gridFragment;
      transaction.replace(R.id.files_fragment_container, gridFragment, ImagePickerGridFragment.TAG);
    } else {
      listFragment.setFolder(selectedFolderId, sortOrder);
      contentDisplay = listFragment;
      transaction.replace(R.id.files_fragment_container, listFragment, "LibraryListFragment");
    }
    transaction.commit();
  }

  /**
   * A null bundle is ignored. A missing folder id or multiselect flag keeps its current value, a
   * missing icon becomes 0, and the enum fields change only when their key is present, so
   * preference values survive a bundle without them.
   */
  private void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      selectedFolderId = savedInstanceState.getString(SELECTED_FOLDER_ID_KEY, selectedFolderId);
      canMultiselect = savedInstanceState.getBoolean(CAN_MULTISELECT_KEY, canMultiselect);
      actionBarResource = savedInstanceState.getInt(ACTIONBAR_RESOURCE_KEY, 0);
      if (savedInstanceState.containsKey(SELECTED_DISPLAY_TYPE_KEY)) {
        displayType = (ImagePickerDisplayType) savedInstanceState
            .getSerializable(SELECTED_DISPLAY_TYPE_KEY);
      }

      if (savedInstanceState.containsKey(SORT_ORDER_KEY)) {
        sortOrder = (FileSortOrder) savedInstanceState.getSerializable(SORT_ORDER_KEY);
      }
      if (savedInstanceState.containsKey(IMAGE_SOURCE_KEY)) {
        imageSource = (ImagePickerImageSource) savedInstanceState.getSerializable(IMAGE_SOURCE_KEY);
      }
      if (savedInstanceState.containsKey(NAVIGATION_VISIBILITY_KEY)) {
        navigationContainer.setVisibility(savedInstanceState.getInt(NAVIGATION_VISIBILITY_KEY));
      }
    }
  }

  /**
   * Toggle visibility of the navigation list and return the visibility as a boolean
   * @return true if the navigation list is now visible
   */
  public boolean toggleNavigationVisibility() {
    // For example, VISIBLE becomes GONE and false is returned.
    boolean isVisible = navigationContainer.getVisibility() == View.VISIBLE;
    navigationContainer.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    return !isVisible;

  }

}
