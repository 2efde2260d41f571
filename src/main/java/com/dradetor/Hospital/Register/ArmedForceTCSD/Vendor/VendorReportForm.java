/*
 * Shows one repair report as a list whose first row is the editable form and whose other rows are
 * attached photos, and lets the user either park it in the locally stored pending list or send it.
 * Field taps, the date picker, the camera and the album all write into the shared reportFormData
 * and photoList, and showFormData rebuilds the rows from them. Sending checks the fields, zips the
 * photos with a password and uploads the archive. Each VendorHelper result then reaches
 * getMessageFromSubClass, which starts the next step in a fixed order: upload, case close, status
 * update, form status change. The last step cleans up files and the pending entry, then closes the
 * screen.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Vendor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dradetor.Hospital.Register.ArmedForceTCSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceTCSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.VendorMaintainDataItem;
import com.dradetor.mobile.register.common.libary.data.VendorPendingItem;
import com.dradetor.mobile.register.common.libary.data.VendorReportFormItem;
import com.dradetor.mobile.register.common.libary.data.VendorReportShowData;
import com.dradetor.mobile.register.common.libary.subfunction.FMZipHelper;
import com.dradetor.mobile.register.common.libary.subfunction.VendorHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Works as the callback target for VendorHelper: each step's outcome arrives as an int code in
 * getMessageFromSubClass, and that method decides the next request.
 */
public class VendorReportForm extends CommonFunctionCallBackActivity implements GetInternetDataCallBack {
    /**
     * Intent extra keys that the caller uses to pass the report item, the maintenance item and the
     * vendor code into onCreate.
     */
    public static final String ReportFormData = "Report Form Data";
    public static final String MaintainData = "Maintain Data";
    public static final String VendorCode = "Vendor Code";
    final Context context = this;
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Target on-screen width in pixels for every photo preview, taken from a drawable's intrinsic
     * width so previews match that artwork's size.
     */
    private int photoWidth;
    /**
     * Request codes that tell onActivityResult which activity returned; the permission requests
     * reuse the camera code.
     */
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_ALBUM = 2;
    /**
     * FileProvider.getUriForFile only resolves files for an authority declared as a provider, so
     * this string has to match that declaration or takePhoto throws.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.dradetor.Hospital.Register.ArmedForceTCSD.fileprovider";
    /**
     * Set by takePhoto just before the camera is launched and read back in onActivityResult, since
     * the camera result intent does not carry the file.
     */
    private File outputImageFile;
    /**
     * Base name shared by the upload archive and its cleanup; the send step and both cleanup
     * branches rebuild the .fzr and .zip paths from it, so it must stay fixed for the life of the
     * screen.
     */
    private String uploadFileName;
    private ProgressDialog progressDialog;
    /**
     * Absolute paths of the attached photos, in display order; send requires at least one, and the
     * pending save stores this list into the report item.
     */
    ArrayList<String> photoList = new ArrayList<>();
    /**
     * Photos the user removed from the list; their files are deleted only when the form is saved
     * to the pending list, so leaving by the back button keeps them on disk.
     */
    ArrayList<String> deletePhotoList = new ArrayList<>();
    /**
     * Rows for the adapter: index 0 is always the form row and each later index is one photo,
     * rebuilt as a whole by showFormData.
     */
    private ArrayList<VendorReportShowData> showDataList = new ArrayList<>();
    /**
     * Loaded once in onCreate and used as the in-memory copy that both the pending save and the
     * final cleanup modify and write back.
     */
    private ArrayList<VendorPendingItem> pendingItems;
    private VendorMaintainDataItem maintainData;
    private String vendorCode;
    private VendorReportFormItem reportFormData;
    private CommonFunction cf;
    private ListAdapter listAdapter;
    private VendorHelper vendorHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, otherwise Android throws
        // when the feature is added after the content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vendor_report_form);
        cf = new CommonFunction(this.getClass().getSimpleName(), this, true, 5019, 1100);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();
        // base width for the photo previews
        Resources resources = context.getResources();
        // The cast assumes this mipmap is a bitmap image; a vector or other drawable type would
        // throw ClassCastException here.
        Drawable drawable = resources.getDrawable(R.mipmap.vendorscan06);
        photoWidth = ((BitmapDrawable) drawable).getIntrinsicWidth();
        pendingItems = VendorPendingItem.readData(context);
        ImageButton btn = findViewById(R.id.ret);
        btn.setOnClickListener(returnToLastPage);
        btn = findViewById(R.id.sendIB);
        btn.setOnClickListener(allButtonFunction);
        btn = findViewById(R.id.pendingIB);
        btn.setOnClickListener(allButtonFunction);

        // maintainData must be supplied: its form number builds uploadFileName a few lines down
        // and the send steps pass it to VendorHelper.
        maintainData = getIntent().getParcelableExtra(MaintainData);
        reportFormData = getIntent().getParcelableExtra(ReportFormData);

        // Without a report item, photoList keeps its empty initial list and the form row gets a
        // null item, so its fields are left unfilled.
        if (null != reportFormData) {
            photoList = reportFormData.getPhotoList();
        }
        vendorHelper = new VendorHelper(context);

        vendorCode = getIntent().getStringExtra(VendorCode);
        SimpleDateFormat tstmp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.TAIWAN);
        String timeStamp = tstmp.format(new Date());
        // Example: form number F01 gives F01_yyyyMMdd_HHmmss, so each opening of the screen gets
        // its own archive name even for the same form.
        uploadFileName = maintainData.getFormNo() + "_" + timeStamp;

        // prepare listview
        ListView formLV = findViewById(R.id.listView);
        listAdapter = new ListAdapter();
        formLV.setAdapter(listAdapter);
        // Called after the adapter is attached so that notifyDataSetChanged inside it reaches the
        // ListView.
        showFormData();
    }

    /**
     * Builds a fresh row list, then swaps it in and notifies. Two photos give three rows: the
     * form, photo 1, photo 2. A photo path that no longer exists still gets a row, and getView
     * turns it into a blank view.
     */
    private void showFormData() {
        ArrayList<VendorReportShowData> tempDataList = new ArrayList<>();
        VendorReportShowData vrsd = new VendorReportShowData();
        vrsd.setType(VendorReportShowData.VendorReportShowDataTypeReportForm);
        vrsd.setReportFormItem(reportFormData);

        tempDataList.add(vrsd);
        for (String photoStr:photoList) {
            vrsd = new VendorReportShowData();
            vrsd.setType(VendorReportShowData.VendorReportShowDataTypePhoto);
            vrsd.setPhotoPath(photoStr);
            tempDataList.add(vrsd);
        }

        showDataList = tempDataList;
        listAdapter.notifyDataSetChanged();

    }

    /**
     * One listener for the send and pending buttons bound in onCreate and for the camera and album
     * buttons that getView binds on each form row; it branches on the view id.
     */
    private View.OnClickListener allButtonFunction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.takePhotoIB) {
                // When camera permission is missing, the tap only asks for it, either through an
                // explanation dialog whose confirm button requests it or directly, and then
                // returns. takePhoto runs only on a tap made while the permission is already
                // granted.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(VendorReportForm.this,
                            Manifest.permission.CAMERA)) {
                        new AlertDialog.Builder(context)
                                .setTitle(getString(R.string.vendor_dialog_title))
                                .setMessage("沒有使用照相機的權限")
                                .setPositiveButton("設定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(VendorReportForm.this,
                                                new String[]{Manifest.permission.CAMERA},
                                                REQUEST_CAMERA);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .create()
                                .show();
                        return;
                    } else {
                        ActivityCompat.requestPermissions(VendorReportForm.this,
                                new String[]{Manifest.permission.CAMERA},
                                REQUEST_CAMERA);
                        return;
                    }
                }
                takePhoto();
            } else if (id == R.id.albumIB) {
                // The album branch follows the same pattern as the camera one, gated on the
                // external storage write permission, and opens the picker only when that
                // permission is held at tap time.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(VendorReportForm.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        new AlertDialog.Builder(context)
                                .setTitle(getString(R.string.vendor_dialog_title))
                                .setMessage("沒有存取相簿的權限")
                                .setPositiveButton("設定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(VendorReportForm.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_CAMERA);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .create()
                                .show();
                        return;
                    } else {
                        ActivityCompat.requestPermissions(VendorReportForm.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_CAMERA);
                        return;
                    }
                }
                openAlbum();
            } else if (id == R.id.sendIB) {
                // Asks for confirmation first; the negative button does nothing, so the form stays
                // as it is.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.vendor_dialog_title))
                        .setMessage("維修完成？\n如果還沒有維修完成可以點擊暫存按鈕加入暫存工單列表")
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Checks run in a fixed order and stop at the first gap, so with
                                // both the description and hours empty only the description
                                // message is shown. The photo check comes last.
                                String errMsg = "";
                                // check form data
                                if (0 == reportFormData.getMaintainDesc().length()) {
                                    errMsg = "請輸入保養及維修狀況";
                                } else if (0 == reportFormData.getHour().length()) {
                                    errMsg = "請輸入工時(小時)";
                                } else if (0 == reportFormData.getMaterialCharge().length()) {
                                    errMsg = "請輸入料件費用";
                                } else if (0 == reportFormData.getHumanCharge().length()) {
                                    errMsg = "請輸入人力費用";
                                } else if (0 == reportFormData.getCountCharge().length()) {
                                    errMsg = "請輸入小計費用";
                                } else if (0 == photoList.size()) {
                                    errMsg = "請使用拍照或是相簿按鈕加入圖片附件";
                                } else {
                                    // Cancelling this dialog goes through cancel(true), which
                                    // dismisses it and finishes the activity, so a cancel mid-send
                                    // leaves the screen.
                                    progressDialog = ProgressDialog.show(context,
                                            getString(R.string.vendor_dialog_title),
                                            "圖片處理中，請稍後", true, true, new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    cancel(true);
                                                }
                                            });
                                    progressDialog.setCanceledOnTouchOutside(false);
                                    // zip photo
                                    String password = String.format("%s|%s#", vendorCode, maintainData.getFormNo());
                                    FMZipHelper fmzh = new FMZipHelper();
                                    fmzh.zip(password, photoList.toArray(new String[0]), context.getFilesDir().toString(), uploadFileName);
                                    // The upload path assumes the zip helper wrote
                                    // <filesDir>/<uploadFileName>.fzr; both cleanup branches in
                                    // getMessageFromSubClass delete this same name.
                                    String uploadFileNameWithPath = String.format("%s/%s.fzr", context.getFilesDir().toString(), uploadFileName);
                                    File uploadFile = new File(uploadFileNameWithPath);
                                    // The outcome comes back through getMessageFromSubClass as
                                    // VendorHelperUploadFileFinish, which starts the case close,
                                    // or as a failure code.
                                    vendorHelper.uploadFile(uploadFile, uploadFileName + ".fzr");
                                }
                                // Only a failed check fills errMsg, so a started upload shows no
                                // dialog here, only the progress dialog.
                                if (errMsg.length() != 0) {
                                    AlertDialog.Builder dalert = new AlertDialog.Builder(context);
                                    dalert.setTitle(getString(R.string.vendor_dialog_title))
                                            .setMessage(errMsg).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    dalert.show().setCanceledOnTouchOutside(false);
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.show().setCanceledOnTouchOutside(false);
            } else if (id == R.id.pendingIB) {
                //加入暫存清單
                reportFormData.setPhotoList(photoList);
                VendorPendingItem pendingItem = new VendorPendingItem();
                pendingItem.setMaintainDataItem(maintainData);
                pendingItem.setReportFormItem(reportFormData);

                // Replaces the first pending entry with the same form number, or appends one, so
                // saving the same form again updates it rather than adding a second copy.
                int position = -1;
                // check if exists
                for (VendorPendingItem item:pendingItems) {
                    if (item.getReportFormItem().getFormNo().equals(reportFormData.getFormNo())) {
                        position = pendingItems.indexOf(item);
                        break;
                    }
                }
                if (position != -1) {
                    pendingItems.set(position, pendingItem);
                } else {
                    pendingItems.add(pendingItem);
                }

                // delete photo list
                for (String filePath:deletePhotoList) {
                    File deletePhoto = new File(filePath);
                    if (deletePhoto.exists()) {
                        deletePhoto.delete();
                    }
                }
                // save pending
                VendorPendingItem.writeData(context, pendingItems);
                VendorPendingItem.readData(context);

                // The result code is RESULT_CANCELED even after a successful save; the Is Need
                // Reload extra is what marks that the list changed.
                Intent intent = new Intent();
                intent.putExtra("Is Need Reload", true);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        }
    };

    /**
     * Serves the two row kinds from showDataList. convertView is ignored, so every getView
     * inflates a new row and every notifyDataSetChanged rebuilds all rows from the current data.
     */
    public class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return showDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return showDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; no row identity is used.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            // Fallback for a photo whose file is gone: an empty View is returned instead of an
            // image row.
            View v = new View(context);
            VendorReportShowData data = showDataList.get(position);
            int itemType = data.getType();
            switch (itemType) {
                case VendorReportShowData.VendorReportShowDataTypeReportForm:
                    v = inflater.inflate(R.layout.vendorform_item, parent, false);
                    TextView dateTV = v.findViewById(R.id.dateInputTV);
                    // Tapping the date opens getDate, which starts from the text shown here and
                    // stores the picked date in reportFormData.
                    dateTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getDate(v);
                        }
                    });

                    VendorReportFormItem item = data.getReportFormItem();
                    if (null != item) {
                        // init form data
                        TextView noTV = v.findViewById(R.id.noTV);
                        dateTV = v.findViewById(R.id.dateInputTV);
                        TextView maintainDescTV = v.findViewById(R.id.maintainDescInputTV);
                        TextView hourTV = (TextView) v.findViewById(R.id.hourInputTV);
                        TextView materialChargeTV = (TextView) v.findViewById(R.id.materialChargeInputTV);
                        TextView humanChargeTV = (TextView) v.findViewById(R.id.humanChargeInputTV);
                        TextView countChargeTV = v.findViewById(R.id.countChargeInputTV);
                        noTV.setText(String.format("工單編號   :    %s", item.getFormNo()));
                        dateTV.setText(item.getFinishDate());
                        // With no stored finish date, today is shown in the same pattern getDate
                        // parses. It is display only: reportFormData keeps an empty date until the
                        // user picks one.
                        if (0 == item.getFinishDate().length()) {
                            Date date = new Date();                   //取得時間現在時間
                            SimpleDateFormat f = new SimpleDateFormat("yyyy年MM月dd日EEEE", Locale.TAIWAN);
                            String newStr = f.format(date);          //將格式套用至日期物件），其傳回型態為String，因此用newStr儲存
                            dateTV.setText(newStr);
                        }
                        maintainDescTV.setText(item.getMaintainDesc());
                        hourTV.setText(item.getHour());
                        materialChargeTV.setText(item.getMaterialCharge());
                        humanChargeTV.setText(item.getHumanCharge());
                        countChargeTV.setText(item.getCountCharge());
                    }
                    // Camera and album buttons sit inside the form row, so they are bound again
                    // each time that row is rebuilt.
                    ImageButton btnTakePhoto = v.findViewById(R.id.takePhotoIB);
                    btnTakePhoto.setOnClickListener(allButtonFunction);
                    ImageButton btnAlbum = v.findViewById(R.id.albumIB);
                    btnAlbum.setOnClickListener(allButtonFunction);
                    break;
                case VendorReportShowData.VendorReportShowDataTypePhoto:
                    String filePath = data.getPhotoPath();
                    File file  = new File(filePath);
                    if (file.exists()) {
                        // add new item
                        v = inflater.inflate(R.layout.vendorform_img_item, parent, false);
                        ImageView iv = v.findViewById(R.id.picImg);
                        final ImageButton deleteIB = v.findViewById(R.id.deleteIB);
                        // The tag carries the file path, so the click handler knows which photo to
                        // drop without relying on the row position.
                        deleteIB.setTag(filePath);
                        deleteIB.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String deletePath = (String) v.getTag();
                                // Queues the file for deletion, removes it from the attachments
                                // and rebuilds the rows; the file itself stays until a pending
                                // save.
                                deletePhotoList.add(deletePath);
                                photoList.remove(deletePath);
                                showFormData();
                            }
                        });
                        Bitmap bitmap = decodeFile(filePath);

                        // Keeps the aspect ratio at the fixed width. Example: photoWidth 300 and a
                        // decoded bitmap of 500x375 give a ratio of 0.6 and a height of 225.
                        double scaleRatio = (double)photoWidth / (double) bitmap.getWidth();
                        double height = (double) bitmap.getHeight() * scaleRatio;
                        iv.getLayoutParams().width = photoWidth;
                        iv.getLayoutParams().height = (int)height;
                        iv.setImageBitmap(bitmap);
                    }
                    break;
            }

            return v;
        }
    }

    /**
     * Opens a text input dialog for a tapped form field. The view id picks the title and keyboard:
     * hours accept decimals and the three charges accept digits only. On confirm, the text is
     * written both to the tapped view and to the matching reportFormData field.
     */
    public void inputDataDialog(View v) {
        // get input dialog view
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.datainputdialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // set input view to alertdialog builder
        alertDialogBuilder.setView(promptsView);

        TextView dialogTitle =  promptsView.findViewById(R.id.textView1);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        DigitsKeyListener mlistener = new DigitsKeyListener(false, true);
        int id = v.getId();
        if (id == R.id.maintainDescInputTV) {
            dialogTitle.setText("   請輸入保養及維修狀況   ");
        } else if (id == R.id.hourInputTV) {
            dialogTitle.setText("   請輸入工時(小時)   ");
            userInput.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (id == R.id.materialChargeInputTV) {
            dialogTitle.setText("   請輸入材料費用   ");
            userInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (id == R.id.humanChargeInputTV) {
            dialogTitle.setText("   請輸入人力費用   ");
            userInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (id == R.id.countChargeInputTV) {
            dialogTitle.setText("   請輸入小計費用   ");
            userInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        }


        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {
                                // get user input and set it to result
                                String returnStr = userInput.getText().toString();
                                ((TextView)v).setText(returnStr);
                                // The id is read again inside the click handler to choose the
                                // reportFormData setter; an id outside the five fields changes
                                // only the view text.
                                int id = v.getId();
                                if (id == R.id.maintainDescInputTV) {
                                    reportFormData.setMaintainDesc(returnStr);
                                } else if (id == R.id.hourInputTV) {
                                    reportFormData.setHour(returnStr);
                                } else if (id == R.id.materialChargeInputTV) {
                                    reportFormData.setMaterialCharge(returnStr);
                                } else if (id == R.id.humanChargeInputTV) {
                                    reportFormData.setHumanCharge(returnStr);
                                } else if (id == R.id.countChargeInputTV) {
                                    reportFormData.setCountCharge(returnStr);
                                }
                                // The rows are rebuilt from reportFormData, so the stored value,
                                // not the view text, is what stays on screen.
                                listAdapter.notifyDataSetChanged();
                            }
                        }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Launches a camera app to write straight into a new file. It does nothing if no app handles
     * the capture intent or if the file cannot be created.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            outputImageFile = createImageFile();

            if (null == outputImageFile) {
                return;
            }
            Uri imageUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, outputImageFile);
            } else {
                imageUri = Uri.fromFile(outputImageFile);
            }
            if (null != imageUri) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        }
    }

    /**
     * Creates an empty .jpg in the app's own pictures folder named VendorReport_<timestamp>_ plus
     * the random suffix createTempFile adds, so two files in the same second still differ. It
     * returns null when creation fails.
     */
    private File createImageFile() {
        // create an image file name, use time
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "VendorReport" + "_" + timeStamp + "_";
        // app-specific pictures folder
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image;
        try {
            image = File.createTempFile(
                    imageFileName,
                    ".jpg",
                    storageDir);
        } catch (IOException e) {
            e.printStackTrace();
            image = null;
        }
        return image;
    }

    /**
     * Broadcasts the file to the media scanner so the new photo can be listed in media queries.
     */
    private void galleryAddPic(Uri uri) {

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        this.sendBroadcast(mediaScanIntent);

    }

    /**
     * Lets the user pick any image through a content picker; the result is handled in
     * onActivityResult under REQUEST_ALBUM.
     */
    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Resolves the path by querying the returned Uri directly and adds it without copying.
     */
    private void handleImageBeforeKitKat(Intent data) {
        Uri uri = data.getData() ;
        String imagePath = getImagePath(uri, null);
        displayImage(imagePath);
    }

    /**
     * Turns a picked Uri into a file path. For a media document the id after the colon becomes the
     * row filter: docId image:42 gives _id=42 on external images. A download document's id is
     * parsed as a long and appended to the public downloads Uri. Other content Uris are queried as
     * is, and file Uris give their path directly.
     */
    private void handleImageOnKitKat(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {
            // if document type uri, use documentId handle
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = getImagePath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // if content type uri, use normal use
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // if file type uri, get path
            imagePath = uri.getPath();
        }
        // The picked image is copied into a new file of this app's own, so the photo list only
        // holds files this activity created. Those copies are the files that later cleanup deletes
        // after a finished send. With no path, or a failed copy, the failure toast shows instead.
        if (null == imagePath) {
            displayImage(null);
            return;
        }
        File file = new File(imagePath);
        File dst = createImageFile();
        try {
            copyFile(file, dst);
        } catch (IOException e) {
            e.printStackTrace();
            displayImage(null);
            return;
        }
        imagePath = dst.getAbsolutePath();
        displayImage(imagePath);
    }

    /**
     * Copies the file in 1 KB chunks until read returns -1. The nested finally blocks close the
     * output before the input, and both close even when a read or write throws.
     */
    public void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * A null path means resolution or copying failed and only shows a toast; otherwise the path is
     * appended as the last attachment and the rows are rebuilt.
     */
    private void displayImage(String imagePath) {
        if (null != imagePath) {
            photoList.add(imagePath);
            showFormData();
        } else {
            Toast.makeText(this, "failed to get image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the DATA column of the first matching row, or null when the query returns no cursor
     * or no rows.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        // get real path by uri and selection
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Results other than RESULT_OK add nothing for either request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ALBUM:
                if (RESULT_OK == resultCode) {
                    handleImageOnKitKat(data);
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // outputImageFile is the file takePhoto created before launching the camera;
                    // it is scanned and then added as an attachment.
                    galleryAddPic(Uri.fromFile(outputImageFile));

                    displayImage(outputImageFile.getAbsolutePath());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drives the send sequence one step per message: upload finish starts case close, case close
     * finish starts the status update, status update finish starts the form status change, and
     * that finish cleans up and closes the screen. Any listed failure stops the chain. The check
     * at the end dismisses whichever dialog progressDialog refers to at that point.
     */
    @Override
    public void getMessageFromSubClass(int msg) {
        switch (msg) {
            // connection error or a failed step
            case VendorHelper.VendorHelper_Fail_Unknown:
            case VendorHelper.VendorHelper_Fail_NetworkError:
            case VendorHelper.VendorHelperUploadFileFail:
            case VendorHelper.VendorHelperCaseCloseFail:
            case VendorHelper.VendorHelperUpdateStatusFail:
            case VendorHelper.VendorHelperChangeFormStatusFail:
            {
                // Removes both archive names under the files folder if present, so a later send
                // from this screen rebuilds the archive under the same name.
                String zipFileNameWithPath = String.format("%s/%s.fzr", context.getFilesDir().toString(), uploadFileName);
                File zipFile = new File(zipFileNameWithPath);
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                zipFileNameWithPath = String.format("%s/%s.zip", context.getFilesDir().toString(), uploadFileName);
                zipFile = new File(zipFileNameWithPath);
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                // runOnUiThread makes sure the dialog is created on the UI thread whichever thread
                // delivers the message.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cf.ShowAlertDialog(getString(R.string.vendor_dialog_title), "抱歉，處理資料時發生錯誤。", 0);
                    }
                });
                break;
            }
            // status updated, change the form status next
            case VendorHelper.VendorHelperUpdateStatusFinish:
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog = ProgressDialog.show(context,
                                getString(R.string.vendor_dialog_title),
                                "資料處理中，請稍後", true, true, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        cancel(true);
                                    }
                                });
                        progressDialog.setCanceledOnTouchOutside(false);
                        // Last server step; its finish message leads to the cleanup branch below.
                        vendorHelper.changeFormStatus(vendorCode, maintainData, "維修完成");
                    }
                });
                break;
            }
            // case closed, update the status next
            case VendorHelper.VendorHelperCaseCloseFinish:
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog = ProgressDialog.show(context,
                                getString(R.string.vendor_dialog_title),
                                "資料處理中，請稍後", true, true, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        cancel(true);
                                    }
                                });
                        progressDialog.setCanceledOnTouchOutside(false);
                        // Its finish message leads to changeFormStatus.
                        vendorHelper.updateStatus(maintainData, "維修完成");
                    }
                });
                break;
            }
            // upload finished, close the case next
            case VendorHelper.VendorHelperUploadFileFinish:
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog = ProgressDialog.show(context,
                                getString(R.string.vendor_dialog_title),
                                "資料處理中，請稍後", true, true, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        cancel(true);
                                    }
                                });
                        progressDialog.setCanceledOnTouchOutside(false);
                        // Sends the form fields together with the vendor code and maintenance
                        // item; its finish message leads to updateStatus.
                        vendorHelper.caseClose(vendorCode, maintainData, reportFormData);
                    }
                });
                break;
            }
            // all steps done, clean up and leave
            case VendorHelper.VendorHelperChangeFormStatusFinish:
            {
                String zipFileNameWithPath = String.format("%s/%s.fzr", context.getFilesDir().toString(), uploadFileName);
                File zipFile = new File(zipFileNameWithPath);
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                zipFileNameWithPath = String.format("%s/%s.zip", context.getFilesDir().toString(), uploadFileName);
                zipFile = new File(zipFileNameWithPath);
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                // remove the form from the pending list
                for (int i = 0; i < pendingItems.size(); i++) {
                    VendorReportFormItem pendingForm = pendingItems.get(i).getReportFormItem();
                    if (pendingForm.getFormNo().equals(reportFormData.getFormNo())) {
                        for (String photoPath : pendingForm.getPhotoList()) {
                            File photoFile = new File(photoPath);
                            if (photoFile.exists()) {
                                photoFile.delete();
                            }
                        }
                        pendingItems.remove(i);
                        VendorPendingItem.writeData(context, pendingItems);
                        break;
                    }
                }
                // Ends with the same result and reload flag as the pending save, so the caller
                // sees both paths alike.
                Intent intent = new Intent();
                intent.putExtra("Is Need Reload", true);
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
            }
            default:
                break;
        }
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Opens a date picker that starts on the date shown in the tapped view when that text parses
     * in the yyyy年MM月dd日EEEE pattern, and on today otherwise, including after a parse failure.
     * Dates after today cannot be picked. The picked date is stored in reportFormData and the rows
     * are rebuilt to show it.
     */
    protected void getDate(View v) {
        final int year, month, day;
        Calendar calendar = Calendar.getInstance(Locale.TAIWAN);
        Date d  = new Date();                   //取得時間現在時間
        calendar.setTime(d);
        // set calendal date
        String receiveDateStr = ((TextView)v).getText().toString();
        if (!receiveDateStr.equals("")) {
            SimpleDateFormat fdt = new SimpleDateFormat("yyyy年MM月dd日EEEE", Locale.TAIWAN);

            try {
                Date receiveDate = fdt.parse(receiveDateStr);
                calendar.setTime(receiveDate);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }

        // Calendar months are zero based like DatePicker's, so January is passed as 0 with no
        // conversion.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar c = Calendar.getInstance(Locale.TAIWAN);
                // Only year, month and day are set; the time fields keep the current time, which
                // does not affect the date-only pattern.
                c.set(year, monthOfYear, dayOfMonth);
                Date d = new Date(c.getTimeInMillis());
                SimpleDateFormat f = new SimpleDateFormat("yyyy年MM月dd日EEEE", Locale.TAIWAN);
                String newStr = f.format(d);          //將格式套用至日期物件），其傳回型態為String，因此用newStr儲存

                reportFormData.setFinishDate(newStr);
                listAdapter.notifyDataSetChanged();

            }
        }
                , year, month, day);
        // DatePickerDialog is its own button listener and calls onDateSet on the positive button,
        // so only the label changes here.
        mDatePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "確定", mDatePickerDialog);
        // disable future date
        mDatePickerDialog.getDatePicker().setMaxDate(d.getTime());
        mDatePickerDialog.show();
    }

    private View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };

    /**
     * Leaving the screen only finishes it and sets no result, unlike the pending and completed
     * paths.
     */
    private void returnSelectPage() {
        finish();
    }
    /**
     * Used as the cancel handler of every progress dialog here: it dismisses the dialog and leaves
     * the screen. The argument is not read.
     */
    protected void cancel(boolean result) {
        progressDialog.dismiss();
        returnSelectPage();
    }
    @Override
    protected void onResume() {
        // checkService runs on every return to the foreground, not only when the screen is
        // created.
        cf.checkService();
        super.onResume();
    }
    /**
     * Opens MainMenu and marks the page change before finishing, so onPause and onStop skip their
     * service message during this switch.
     */
    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        Intent intent = new Intent();
        intent.setClass(VendorReportForm.this, MainMenu.class);
        startActivity(intent);
        if (null != cf) {
            cf.setGoToNextPage(true);
        }
        finish();
    }
    @Override
    protected void onPause() {
        // The message is sent only when no page change has been marked; callBackFunctionRestart
        // sets that mark before finishing.
        if (!cf.isGoToNextPage()) {
            cf.sendMessageToService(1001);
        }
        super.onPause();
    }
    @Override
    protected void onStop() {
        if (!cf.isGoToNextPage()) {
            cf.sendMessageToService(1001);
        }
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        cf.stopIntent();
        super.onDestroy();
    }
    /**
     * Back and Home finish the screen directly. The key code is then replaced with KEYCODE_0 so
     * the superclass does not run its own back handling on the same press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back or Home button
        if ((keyCode == KeyEvent.KEYCODE_BACK)||(keyCode == KeyEvent.KEYCODE_HOME)) {
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void callBackFunctionReturn() {
        super.callBackFunctionReturn();
        returnSelectPage();
    }

    /**
     * Decodes a preview at one eighth of each side: a 4000x3000 photo becomes 500x375. The decode
     * is tried up to 10 times while it returns null. The result is null when the file cannot be
     * opened or every attempt fails.
     */
    private android.graphics.Bitmap decodeFile(String filePath){
        Bitmap bitmap = null;

        File file = new File(filePath);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);

            // decode options
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 8;
            options.inPurgeable = true;       // Tell to garbage collect this object when it is no longer referhenced.
            options.inInputShareable = true;
            int retries = 10;
            try {
                // Sets inNativeAlloc through reflection only where that field exists; a missing or
                // inaccessible field is logged and the decode continues with the other options.
                Field nativeAllocField = options.getClass().getField("inNativeAlloc");
                nativeAllocField.setBoolean(options, true);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            while ((null == bitmap) && (retries != 0)) {
                bitmap = BitmapFactory.decodeStream(fis, null, options);
                retries--;
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Bundle messages are ignored on this screen; all of its steps report through the int
     * callback.
     */
    @Override
    public void getMessageFromSubClassByBundle(Bundle bundle) {

    }
}
