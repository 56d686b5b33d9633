/*
 * Shows a two-column grid of six vehicle photo slots, fills each slot from the camera, and hands
 * the list on to the next inspection step. Tapping an empty slot records its index, checks camera
 * and storage permissions, and then launches a capture that writes to a file shared through a
 * FileProvider. The result is downscaled on a worker thread and posted back to the UI thread to
 * fill that slot. Tapping a filled slot opens a gallery of every filled photo. The slot list, the
 * pending photo path and the selected index are kept in the instance state, so a capture still
 * lands in the right slot if the fragment is recreated while the camera is open.
 */
package com.callalix.mcc.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.callalix.mcc.Activities.GalleryViewActivity;
import com.callalix.mcc.Adapters.VehicleImagesAdapter;
import com.callalix.mcc.Dialogs.AlertDialogFragment;
import com.callalix.mcc.Enums.VehicleImageType;
import com.callalix.mcc.Models.MovementInfo;
import com.callalix.mcc.Models.VehicleImage;
import com.callalix.mcc.Network.Entities.Response.ValidateOperationResponse;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.Constant;
import com.callalix.mcc.Utils.Util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehicleImagesFragment extends BaseFragment implements View.OnClickListener {
    RecyclerView recyclerView;
    GridLayoutManager recyclerViewLayoutManager;
    /**
     * The slot list, shared by reference with the grid adapter. A slot counts as filled when its
     * image path is non-null, and its list index equals its adapter position.
     */
    ArrayList<VehicleImage> vehicleImages;
    VehicleImagesAdapter vehicleImagesAdapter;
    MovementInfo currentMovement;
    /**
     * Parsed from the arguments in onCreateView. It stays null when newInstance received a null
     * operation or a null movement.
     */
    ValidateOperationResponse currentOperation;
    /**
     * Serves as the request code for both the permission request and the camera activity result.
     */
    public final int PERMISSION_REQUEST_CODE = 111;
    /**
     * When checked, Next proceeds even if some slots are still empty.
     */
    CheckBox isOptionalImages;

    public VehicleImagesFragment(){

    }
    /**
     * The mode is always stored. The operation and movement JSON are stored only when the movement
     * is non-null, and the operation also needs to be non-null. For example, a null movement
     * leaves only the mode, so both parsed fields stay null in onCreateView.
     */
    public static VehicleImagesFragment newInstance(int mode, ValidateOperationResponse currentOperation, MovementInfo movement)
    {
        VehicleImagesFragment fragment = new VehicleImagesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("current_mode", mode);
        if(movement != null){
            Gson gson = new GsonBuilder().create();
            if(currentOperation != null)
                bundle.putString("CurrentOperation", gson.toJson(currentOperation, ValidateOperationResponse.class));
            bundle.putString("CurrentMovementInfo", gson.toJson(movement, MovementInfo.class));
        }
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved slots take priority over the defaults. A missing or empty string has length 0,
        // skips parsing, and falls through to the default slots.
        if (savedInstanceState != null) {
            String newItems = savedInstanceState.getString("VEHICLE_IMAGES", "");
            try {
                Gson gson = new GsonBuilder().create();
                Type listType = new TypeToken<ArrayList<VehicleImage>>() {
                }.getType();
                if (newItems.length() > 0)
                    vehicleImages = gson.fromJson(newItems, listType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Six default slots in a fixed order. The adapter position, and the view tag that onClick
        // parses, are indexes into this order.
        if (vehicleImages == null) {
            vehicleImages = new ArrayList<>();
            vehicleImages.add(new VehicleImage("Front", VehicleImageType.Front.getValue()));
            vehicleImages.add(new VehicleImage("Left", VehicleImageType.Left.getValue()));
            vehicleImages.add(new VehicleImage("Back", VehicleImageType.Back.getValue()));
            vehicleImages.add(new VehicleImage("Right", VehicleImageType.Right.getValue()));
            vehicleImages.add(new VehicleImage("Interior-Front", VehicleImageType.InteriorFront.getValue()));
            vehicleImages.add(new VehicleImage("Interior-Back", VehicleImageType.InteriorBack.getValue()));
        }
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            Type listType = new TypeToken<ArrayList<VehicleImage>>() {
            }.getType();
            Gson gson = new GsonBuilder().create();
            if (vehicleImages != null)
                outState.putString("VEHICLE_IMAGES", gson.toJson(vehicleImages, listType));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The pending photo path and the tapped slot are saved so that a camera result arriving
        // after recreation can still be written to the right slot.
        outState.putString("path", mCurrentPhotoPath);
        outState.putInt("selectedIndex", selectedIndex);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // The same list is parsed again here, into the list the grid's adapter holds. This
            // repeats onCreate, and it also restores the pending photo path and its slot.
            String newItems = savedInstanceState.getString("VEHICLE_IMAGES", "");
            try {
                Gson gson = new GsonBuilder().create();
                Type listType = new TypeToken<ArrayList<VehicleImage>>() {
                }.getType();
                if (newItems.length() > 0) {
                    ArrayList<VehicleImage> restored = gson.fromJson(newItems, listType);
                    // The list is cleared and refilled in place rather than reassigned. The
                    // adapter created in onViewCreated, which runs before this method, keeps its
                    // reference to this same list.
                    vehicleImages.clear();
                    vehicleImages.addAll(restored);
                }
                mCurrentPhotoPath = savedInstanceState.getString("path");
                // Defaults to slot 0 when the key is absent.
                selectedIndex = savedInstanceState.getInt("selectedIndex", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_vehicle_images, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        isOptionalImages = view.findViewById(R.id.image_optional_checkbox);

        // Requires arguments, which newInstance always sets. A missing mode falls back to
        // RA_CHECKOUT.
        current_mode = getArguments().getInt("current_mode", Constant.RA_CHECKOUT);
        String operationStr = getArguments().getString("CurrentOperation", "");
        String movementStr = getArguments().getString("CurrentMovementInfo", "");
        Gson gson = new GsonBuilder().create();
        Util.LogD("Json",movementStr+"");
        // An empty string means newInstance stored nothing under that key, so the field stays
        // null.
        if(operationStr.length() > 0)
            currentOperation = gson.fromJson(operationStr, ValidateOperationResponse.class);
        if(movementStr.length() > 0)
            currentMovement = gson.fromJson(movementStr, MovementInfo.class);
        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            try {
                mCurrentPhotoPath = savedInstanceState.getString("path");
            } catch (Exception e) {
            }
        }
        // Two columns, and each photo takes one cell.
        recyclerViewLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        vehicleImagesAdapter = new VehicleImagesAdapter(getActivity(), vehicleImages);
        vehicleImagesAdapter.setOnclickListener(this);
        recyclerView.setAdapter(vehicleImagesAdapter);

        // Created here on the main thread. The worker thread in beginCrop posts its results back
        // through it.
        mUiHandler = new Handler();
        mProgress = new ProgressDialog(getActivity());
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage("Processing...");
        vehicleImagesAdapter.onRemoveClickListener(onRemoveListener);
        // The footer takes the full row, images take one column each
        recyclerViewLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 2, the footer position returns 2 and fills its row, while
                // every photo position returns 1.
                return vehicleImagesAdapter.isFooter(position) ? recyclerViewLayoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The gallery action is offered only in the three check-in modes, and only when the last
        // movement has at least one out image to view.
        if ((current_mode == Constant.RA_CHECKIN || current_mode == Constant.REPLACEMENT_CHECKIN || current_mode == Constant.NRM_CHECKIN)
                && currentOperation.getLastMovement() != null && currentOperation.getLastMovement().getOutVehicleImages() != null && currentOperation.getLastMovement().getOutVehicleImages().size() > 0){
            inflater.inflate(R.menu.menu_view_gallery, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_view){
            try{
                // Starts from the default base URL and switches to a company URL when a stored
                // index of 0 or more is found. -1 is the default passed in.
                String url = Constant.BASE_URL;
                int selectedUrlIndex = AppUtils.getUrlIndex(getActivity(), -1);
                if(selectedUrlIndex > -1){
                    String[] array = getResources().getStringArray(R.array.company_urls);
                    url = array[selectedUrlIndex];
                }

                ArrayList<String> imagesString = new ArrayList<>();
                for(VehicleImage image : currentOperation.getLastMovement().getOutVehicleImages()){
                    if(image.getImageURL() != null && image.getImageURL().length() > 0){
                        // Absolute URLs are used as they are. Relative ones are prefixed with the
                        // base URL.
                        if(image.getImageURL().startsWith("http")){
                            imagesString.add(image.getImageURL());
                        } else {
                            // Drops the base's last character before appending. For example, a
                            // base ending in "/" joined with "/img/1.jpg" yields a single slash
                            // between them.
                            imagesString.add(url.substring(0, url.length()-1) + image.getImageURL());
                        }
                    }
                }

                // No gallery opens when no image has a non-empty URL. When one does open, it
                // always starts at the first image.
                if(imagesString.size() > 0){
                    int indexToView = 0;
                    Intent intent = new Intent(getActivity(), GalleryViewActivity.class);
                    intent.putExtra("Index", indexToView);
                    intent.putStringArrayListExtra("Images", imagesString);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.image:
                // The adapter sets the view tag to the slot's position as a string.
                int index = Integer.parseInt(v.getTag().toString());
                // A filled slot opens the viewer. An empty slot starts a capture for that slot.
                if (vehicleImages.get(index).getImagePath() != null) {
                    ArrayList<String> imagesString = new ArrayList<>();
                    for (VehicleImage image : vehicleImages) {
                        if (image.getImagePath() != null)
                            imagesString.add(image.getImagePath());
                    }

                    // The viewer receives only the filled paths, so the tapped slot's position is
                    // looked up within that shorter list. For example, with slots 0 and 2 filled,
                    // tapping slot 2 gives index 1.
                    int indexToView = 0;
                    String toMatch = vehicleImages.get(index).getImagePath();
                    for (int i = 0; i < imagesString.size(); i++) {
                        if (toMatch == imagesString.get(i)) {
                            indexToView = i;
                        }
                    }
                    Intent intent = new Intent(getActivity(), GalleryViewActivity.class);
                    intent.putExtra("Index", indexToView);
                    intent.putStringArrayListExtra("Images", imagesString);
                    startActivity(intent);
                } else {
                    // Stored before any permission prompt. The capture may instead start later
                    // from onRequestPermissionsResult, and the result handler writes to this slot.
                    selectedIndex = index;
                    // Returns false after requesting the missing permissions. The capture then
                    // starts from onRequestPermissionsResult once they are granted.
                    if (RequestPermission())
                        dispatchTakePictureIntent();
                }
                break;
            case R.id.action_next: {
                // Blocks Next while any slot is empty, unless the optional-images box is checked.
                if (!isAllImagesAdded() && !isOptionalImages.isChecked()) {
                    AppUtils.showMessage("Please attach all images", recyclerView, 0);
                    return;
                }
                // The same three check-in modes store the list as in images. Every other mode
                // stores it as out images.
                if (current_mode == Constant.RA_CHECKIN || current_mode == Constant.REPLACEMENT_CHECKIN || current_mode == Constant.NRM_CHECKIN) {
                    currentMovement.setInVehicleImages(vehicleImages);
                } else {
                    currentMovement.setOutVehicleImages(vehicleImages);
                }

                // The movement, now carrying this list, is passed to the next step along with the
                // mode and the operation.
                VehicleMarkFragment fragment = VehicleMarkFragment.newInstance(current_mode, currentOperation, currentMovement);
                addFragment(fragment, fragment.getClass().getName());
            }
            break;
        }
    }

    /**
     * Stops at the first empty slot. An empty list returns true.
     */
    private boolean isAllImagesAdded() {
        boolean result = true;
        for (VehicleImage image : vehicleImages) {
            if (image.getImagePath() == null) {
                result = false;
                break;
            }
        }
        return result;
    }

    private boolean RequestPermission() {
        // Below Android M, permissions are granted at install time, so no runtime request is
        // needed.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int cameraResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        int ReadResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        // Above Android Q, the write permission is treated as granted and is never requested.
        int WriteResult = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? PackageManager.PERMISSION_GRANTED : ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (cameraResult != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (ReadResult != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (WriteResult != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }
        // All missing permissions are requested in one call. The answer arrives in
        // onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
        if (!listPermissionsNeeded.isEmpty()) {
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSION_REQUEST_CODE);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Seeded as granted, so a permission that was not part of this request counts as
            // granted. The actual results then overwrite these entries.
            Map<String, Integer> perms = new HashMap<>();
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            // An empty result array, for example from an interrupted request, leads to the message
            // pointing the user to settings.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // On Q and above, write access is not needed. The read permission result is not
                // checked in this method.
                boolean writePerm  = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
                if(!writePerm) // Below Q the write permission is still required
                    writePerm = perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && writePerm) {
                    dispatchTakePictureIntent();
                } else {
                    Toast.makeText(getActivity(), Util.getLocalizeString(getActivity(), "PermissionError", "Some permissions are not granted"), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), Util.getLocalizeString(getActivity(), "PermissionsEnableMsg", "Go to settings and enable permissions"), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The absolute path of the file handed to the camera. It is set just before launch, and
     * onActivityResult reads it.
     */
    private String mCurrentPhotoPath;
    private ProgressDialog mProgress;
    private Handler mUiHandler;

    /**
     * Does nothing when no app handles image capture or when the file cannot be created. In that
     * case the slot simply stays empty.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = Util.createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photoFile != null) {
                // Saved before launching, because the camera returns no path: the photo's location
                // is known only from this field.
                mCurrentPhotoPath = photoFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(),
                        getString(R.string.file_provider_authority),
                        photoFile));
                takePictureIntent.putExtra("android.intent.extra.screenOrientation", 1);
                // The same code as the permission request, so onActivityResult matches it as
                // PERMISSION_REQUEST_CODE.
                startActivityForResult(takePictureIntent, PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // A cancelled or failed capture returns here and leaves the slot unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                if (mCurrentPhotoPath != null) {
                    beginCrop(mCurrentPhotoPath);
                }
            }
            break;
        }
    }

    /**
     * The parameter shadows the field of the same name. Decoding and saving run on a new thread,
     * while the progress dialog is shown and then dismissed on the UI thread through mUiHandler.
     */
    private void beginCrop(final String mCurrentPhotoPath) {
        try {
            mProgress.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Util scales the photo toward a 512 by 512 target. The result is saved over
                    // the same path, and a null bitmap skips the save.
                    Bitmap bitmap = Util.getScaledBitmap(512, 512, mCurrentPhotoPath);
                    Uri newFileUri = bitmap == null ? null : Util.saveScaledBitmap(bitmap, mCurrentPhotoPath);
                    if (bitmap != null)
                        bitmap.recycle();
                    System.gc();
                    // When saving returns no Uri, only the progress dialog is closed and the slot
                    // stays empty.
                    if (newFileUri != null) {
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mProgress.dismiss();
                                } catch (Exception e) {
                                }
                                try {
                                    // selectedIndex is the slot tapped before the camera opened; it
                                    // is kept in the instance state, should the fragment be
                                    // recreated meanwhile.
                                    VehicleImage image = vehicleImages.get(selectedIndex);
                                    if(image != null){
                                        image.setImagePath("file://" + mCurrentPhotoPath);
                                        vehicleImagesAdapter.notifyItemChanged(selectedIndex);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        });
                    } else {
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mProgress.dismiss();
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception x) {
            x.printStackTrace();
        }
    }
    /**
     * Asks for confirmation, then clears the path of the slot whose position is in the view tag,
     * which turns the slot back into an empty capture slot.
     */
    View.OnClickListener onRemoveListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance("Remove Image", "Are you sure you want to remove this image?", "Remove", true);
            dialogFragment.setButtonsClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        int removeIndex = Integer.parseInt(v.getTag().toString());
                        vehicleImages.get(removeIndex).setImagePath(null);
                        vehicleImagesAdapter.notifyItemChanged(removeIndex);
                    }
                }
            });
            dialogFragment.show(getFragmentManager(), "confirmationAlert");
        }
    };
    /**
     * The slot waiting for a camera result. It defaults to 0 and survives recreation through the
     * instance state.
     */
    int selectedIndex;
}
