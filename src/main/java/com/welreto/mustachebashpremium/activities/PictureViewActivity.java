/*
 * Shows one picture, chosen by the PICTURE_SOURCE extra, and lets the user place, recolour, swap
 * and delete mustache-style image entities on it before handing the composed result on for
 * sharing. onCreate builds the footer bar and loads the picture through loadPicture or
 * loadPictureWithUri; remote pictures are fetched by MyAsyncTask, and each successful load ends in
 * displayPicture. displayPicture scales the bitmap, wires the touch handler that enables buttons
 * for the selected entity, runs face detection and queues up to three entities per face in
 * entities. A second later dropStache animates the queued entities in one after another and hands
 * each to pictureView. The fields picture, bmp, entities, entityIndex and the two dialogs are
 * shared across these steps, and onDestroy stops the task and calls cleanup to release bitmaps and
 * views.
 */
package com.welreto.mustachebashpremium.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welreto.mustachebashpremium.app.App;
import com.welreto.mustachebashpremium.logic.MustachePack;
import com.welreto.mustachebashpremium.logic.Stache;
import com.welreto.mustachebashpremium.util.CommonUtils;
import com.welreto.mustachebashpremium.util.ImageUtils;
import com.welreto.mustachebashpremium.views.ButtonView;
import com.welreto.mustachebashpremium.views.PictureView;
import com.welreto.mustachebashpremiumnewapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.metalev.multitouch.controller.ImageEntity;

/**
 * displayWidth, displayHeight, pictureDisplayWidth and pictureDisplayHeight are not declared here;
 * they are inherited and size the footer, the decoded bitmaps and the entities.
 */
public class PictureViewActivity extends BaseActivity {

  private static final String TAG = PictureViewActivity.class.getName();
  /**
   * Canvas holding the picture and the placed entities; cleanup sets it to null, and later
   * callbacks test for that.
   */
  private PictureView pictureView;      
  private Uri imageUri;
  private ImageUtils imageUtils = ImageUtils.getInstance();
  /**
   * Bitmap currently shown; it is recycled before each reload and in cleanup, so nothing else may
   * keep drawing it afterwards.
   */
  Bitmap picture;
  Button helpButton;      
  ButtonView backButton;
  ButtonView deleteBtn;
  ButtonView plusBtn;
  ButtonView musacheBtn;
  ButtonView basketButton;
  ButtonView shareButton;
    
  //define pictures source
  private static final int PHOTO_LIBRARY = 1; //the picture source is from photo library
  private static final int CAMERA_LIBRARY = 2; //the picture source is from camera
  private static final int FACEBOOK_LIBRARY = 3; //the picture source is from facebook library
  /**
   * Read from the intent, 0 when the extra is missing; 0 matches none of the three sources, so no
   * picture is loaded then.
   */
  private int pictureSource;
    
  /**
   * Factor applied to picture in displayPicture; it stays 1 when the picture already fits and is
   * not remote.
   */
  private float scaleFractor;
  /**
   * Unlike the local bmp in loadPicture, this field is shared: MyAsyncTask writes it on its worker
   * thread and onPostExecute reads it on the UI thread.
   */
  Bitmap bmp;
  /**
   * cx and cy hold the centre of the entity being queued; they are overwritten for every entity of
   * every face.
   */
  private float cx;
  private float cy;
  int marginLeft = 0;
  /**
   * Detection results for the scaled picture; displayPicture clears and drops them once every face
   * has been turned into entities.
   */
  List<FaceDetector.Face> faces = null;    
    
  /**
   * Queue of entities waiting to drop; entityIndex is the next one dropStache takes, so the two
   * move together and are never reset.
   */
  private List<ImageEntity> entities = new ArrayList<ImageEntity>();
  private int entityIndex = 0;
  /**
   * Shown while faces are detected and closed by a two-second timer or by onDestroy, whichever
   * comes first.
   */
  ProgressDialog progressDialog = null;
  /**
   * Kept so onDestroy can cancel a remote download that is still running.
   */
  private MyAsyncTask myAsyncTask = null;
    
	/**
	 * The footer and the help and colour controls are wired before any picture loads, and
	 * App.pictureViewActivity is set only after the load has been started.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);		
    setContentView(R.layout.picture_view_activity);
    Log.d("PictureViewActivity", "PictureViewActivity");

    pictureView = (PictureView) findViewById(R.id.picture_view);
    // The drawing cache must be on for the share button, which reads the rendered view through
    // getDrawingCache.
    pictureView.setDrawingCacheEnabled(true);

    buildFooterBar();
        	    	    
    final Button colorsButton = (Button)findViewById(R.id.colors_button);
    // Tag 0 is the starting colour index. With three colours, clicks give 1, 2, 0, 1 and so on.
    colorsButton.setTag(0);
    colorsButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {            
            if(v.getTag() != null){
                ImageEntity entity = pictureView.getSelectedImgEntity();
                if(entity != null){
                    int idx = Integer.parseInt(v.getTag().toString());
                    int cnt = entity.getDrawablesCount();
                    // The index lives in the button tag, not in the entity. The next click
                    // continues from the last value, whichever entity is now selected. After the
                    // last colour it wraps back to 0.
                    if(idx < cnt - 1){
                        idx++;
                    }else{
                        idx = 0;
                    }        
                    v.setTag(idx);
                    entity.setDrawableIndex(idx);
                    pictureView.invalidate();                    
                }        
            }
        }
    });
    
    helpButton = (Button)findViewById(R.id.help_button);						
    // The help button may be absent from the layout, so it is wired only when found.
    if(helpButton != null){
        helpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {							
                LinearLayout helpPopup = (LinearLayout)findViewById(R.id.help_content);
                // The popup opened here closes again when the help image inside it is tapped.
                helpPopup.setVisibility(View.VISIBLE);
            }
        });
    }
    
    ImageView helpImage = (ImageView)findViewById(R.id.help_image);
        helpImage.setOnClickListener(new View.OnClickListener() {
    public void onClick(View v) {
        LinearLayout helpPopup = (LinearLayout)findViewById(R.id.help_content);
        helpPopup.setVisibility(View.GONE);
        }
    });

    Intent intent = getIntent();
    if (intent != null){
      // Unknown values, including the default 0, fall through every branch below.
      pictureSource = intent.getIntExtra("PICTURE_SOURCE", 0);
      if (pictureSource == PHOTO_LIBRARY){
          String filePath = intent.getExtras().getString("filePath");
          // A library picture is loaded from the file path extra when given. Otherwise it falls
          // back to the data URI, which is resolved like a camera picture.
          if (!TextUtils.isEmpty(filePath)){
              loadPicture(filePath);
          }else{
              imageUri = intent.getData();
              if (imageUri != null){
                  // convertImageUriToFile yields the image's _ID as text, not a path;
                  // loadPictureWithUri rebuilds a media-store URI from it.
                  loadPictureWithUri(convertImageUriToFile(imageUri, PictureViewActivity.this));
              }
          }
      }else if (pictureSource == CAMERA_LIBRARY){
          imageUri = intent.getData();
          if (imageUri != null){
              loadPictureWithUri(convertImageUriToFile(imageUri, PictureViewActivity.this));
          }
      }else if (pictureSource == FACEBOOK_LIBRARY){
          // The URL string goes straight to loadPictureWithUri, which starts MyAsyncTask for this
          // source.
          String url = intent.getStringExtra("facebookProfilePic");
          loadPictureWithUri(url);
      }
    }     
    App.pictureViewActivity = this;
  }

    /**
     * Decodes the picture synchronously, either from a file path (PHOTO_LIBRARY) or from a URL
     * (FACEBOOK_LIBRARY), bounded by pictureDisplayWidth × pictureDisplayHeight. A library picture
     * is also turned by its stored rotation. A null result shows an alert and finishes the screen;
     * any exception or out-of-memory error finishes it without an alert.
     */
    private void loadPicture(String url){
        Bitmap bmp = null;
        try {
            // The previous bitmap is freed before decoding, so two full pictures are never held at
            // once.
            if (picture != null) {
                picture.recycle();
                picture = null;
            }

            // The view lets go of the old bitmap first, since drawing a recycled bitmap throws.
            pictureView.setBackgroundDrawable(null);
            pictureView.setImageBitmap(null);

            if (pictureSource == PHOTO_LIBRARY){
                bmp = imageUtils.decodeFileByWidthHeight(url, pictureDisplayWidth, pictureDisplayHeight);
                float rotation = imageUtils.rotationForImage(this, url);
                if (rotation != 0f) {
                    Matrix matrix = new Matrix();
                    matrix.preRotate(rotation);
                    Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                    // createBitmap can return its source unchanged; recycling that would destroy
                    // the result, so the source is recycled only when a new bitmap came back.
                    if(resizedBitmap != bmp){
                        bmp.recycle();
                        bmp = resizedBitmap;
                        Log.i(TAG, "setBinaryData - rotate image " + rotation + " degree successfully !");
                    }
                }else{
                    Log.i(TAG, "setBinaryData - NOT rotate image due to " + rotation + " degree");
                }
            }
            else if (pictureSource == FACEBOOK_LIBRARY){
                try {
                    // Any other source leaves bmp null, which ends in the alert below.
                    bmp = imageUtils.decodeStreamByWidthHeight((InputStream) new URL(url).getContent(), pictureDisplayWidth, pictureDisplayHeight);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            picture = bmp;
            if (picture == null) {
                Log.e(TAG, "Could not load picture.");
                CommonUtils.showAlert(PictureViewActivity.this, R.string.error, R.string.load_picture_error);
                finish();
            } else {
                displayPicture();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            finish();
        }
        catch(OutOfMemoryError e) {
            e.printStackTrace();
            finish();
        }
    }
    
    /**
     * Sizes the footer bar and its five buttons from displayWidth and attaches each button's
     * action. Example with displayWidth 720: each button is 120 × 90 and the bar is 120 high.
     */
    private void buildFooterBar(){
        final int w = displayWidth / 6;
        final int h = (displayWidth / 8); 
        
        LinearLayout ft = (LinearLayout) findViewById(R.id.footer_bar);		
        if(ft != null){

            // The cast requires the footer bar's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ft.getLayoutParams();
            params.height = displayWidth / 6;
            ft.setLayoutParams(params);
        }
        // displayWidth minus w × 6 is the remainder of dividing by 6, which is below 6, so this
        // comes out 0 and each button's margin is the fixed 13.
        final int leftMargin = (int)((displayWidth - (w * 6)) / 6); 
        
        backButton = (ButtonView) findViewById(R.id.back_button);
        if(backButton != null){
            backButton.buildView(this, R.drawable.arrow_left_button, R.drawable.footer_bar_button_highlight, w, h);
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    finish();
                }
            });
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) backButton.getLayoutParams();
            layoutParams.leftMargin = leftMargin + 13;
        }  
        
        deleteBtn = (ButtonView) findViewById(R.id.delete_button);		
        if(deleteBtn != null){
            deleteBtn.buildView(this, R.drawable.delete_button, R.drawable.footer_bar_button_highlight, w, h);
            // Delete stays disabled until a touch selects an entity; the touch listener in
            // displayPicture toggles it.
            deleteBtn.setEnabled(false);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(pictureView != null){
                        ImageEntity entity = pictureView.getSelectedImgEntity();
                        if(entity != null){
                            pictureView.removeImageEntity(entity);
                        }
                    }
                }
            });
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) deleteBtn.getLayoutParams();
            layoutParams.leftMargin = leftMargin + 13;
        }    
        
        plusBtn = (ButtonView) findViewById(R.id.plus_button);		
        if(plusBtn != null){
            plusBtn.buildView(this, R.drawable.plus_button, R.drawable.footer_bar_button_highlight, w, h);
            plusBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), MustacheCurtainActivity.class);
                    // REORDER_TO_FRONT brings an existing picker instance forward instead of
                    // stacking a new one. Request code 3 makes onActivityResult add the choice as
                    // a new entity.
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
                    startActivityForResult(i, 3);
                }
            });
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) plusBtn.getLayoutParams();
            layoutParams.leftMargin = leftMargin + 13;
        }   
        
        musacheBtn = (ButtonView) findViewById(R.id.musache_button);		
        if(musacheBtn != null){
            musacheBtn.buildView(this, R.drawable.mustache_button, R.drawable.footer_bar_button_highlight, w, h);
            // The mustache button also waits for a selection; its request code 4 makes
            // onActivityResult swap the selected entity.
            musacheBtn.setEnabled(false);
            musacheBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ImageEntity entity = pictureView.getSelectedImgEntity();
                    if(entity != null){
                        Intent i = new Intent(getApplicationContext(), MustacheCurtainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
                        startActivityForResult(i, 4);
                    }
                }
            });
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) musacheBtn.getLayoutParams();
            layoutParams.leftMargin = leftMargin + 13;
        }   
        
        shareButton = (ButtonView) findViewById(R.id.share_button);		
        if(shareButton != null){
            shareButton.buildView(this, R.drawable.share_button, R.drawable.footer_bar_button_highlight, w, h);
            shareButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    final Context context = getApplicationContext();
                    // Selection is cleared before capture, so no entity is captured in its
                    // selected state.
                    pictureView.unselectAllObject();
                    pictureView.buildDrawingCache();	
                    // The captured bitmap travels through App rather than the intent, and
                    // VoilaActivity is started afterwards.
                    App.setPicture(pictureView.getDrawingCache());
                    final Intent i = new Intent(context, VoilaActivity.class);
                    startActivity(i);
                }
            });
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) shareButton.getLayoutParams();
            layoutParams.leftMargin = leftMargin + 13;
        }      
        
    }
    
    /**
     * Requires picture to be non-null. It scales and shows the picture, then installs the touch
     * handler, detects faces, queues entities for them and schedules the first drop a second
     * later.
     */
    private void displayPicture() {
        Log.d(TAG, "Screen: w " + displayWidth + " h " + displayHeight + " ; Image w " + picture.getWidth() + " h " + picture.getHeight());
        
        // Remote pictures are always passed through the rescale; others only when wider than the
        // display area.
        if (picture.getWidth() > pictureDisplayWidth || pictureSource == FACEBOOK_LIBRARY){
            scaleFractor = imageUtils.getScaleFactor(picture.getWidth(), picture.getHeight(), pictureDisplayWidth, pictureDisplayHeight);
            picture = imageUtils.rescaleBitmapAspectRatio(picture, scaleFractor);
        }else{
            scaleFractor = 1.f;
        }
        pictureView.setEnabled(true);
        pictureView.setImageBitmap(picture);
        pictureView.invalidate();
        
        pictureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "onTouch");                
                // pictureView handles the touch first, so the selection read below already
                // reflects this touch.
                boolean ret =  pictureView.onTouchEvent(event);

                boolean isTouchOnEntity =   pictureView.isTouchOnEntity(event.getX(), event.getY());

                // A touch away from every entity clears the selection, which then disables the
                // entity buttons.
                if (!isTouchOnEntity){
                    pictureView.unselectObject(pictureView.getSelectedImgEntity());
                }
                
                ButtonView deleteButton = (ButtonView) findViewById(R.id.delete_button);
                ButtonView mustacheButton = (ButtonView) findViewById(R.id.musache_button);
                Button colorButton = (Button)findViewById(R.id.colors_button);
                // This local shadows the field; v is the same view the listener was set on.
                PictureView pictureView = (PictureView)v;
                ImageEntity entity = pictureView.getSelectedImgEntity();
                if(entity != null){                    
                    mustacheButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                    // The colour button appears only for entities that report colour variants, and
                    // it is hidden whenever nothing is selected.
                    if(entity.canChangeColor()) {
                        colorButton.setVisibility(View.VISIBLE);
                    }
                    else {
                        colorButton.setVisibility(View.GONE);
                    }
                }else{
                    mustacheButton.setEnabled(false);
                    deleteButton.setEnabled(false);
                    colorButton.setVisibility(View.GONE);
                }
                return ret;
            }
        });
        
        // Faces are detected on the bitmap the view now holds, the scaled one, so face positions
        // line up with what is drawn.
        Bitmap bitmap = ((BitmapDrawable) pictureView.getDrawable()).getBitmap();
        showProgressDialog();
        // Detection runs on this thread; the dialog is closed by the timer below, not when
        // detection finishes.
        faces = ImageUtils.getInstance().detectFaces(bitmap);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
               dismissProgressDialog();
            }
        }, 2000);
        
        // Null or empty results queue nothing, and then no drop is scheduled.
        if (faces != null && faces.size() > 0) {   
            int facesCount = faces.size();
            final PointF midPoint = new PointF();
            int index = 0;

            // Face coordinates stay in picture pixels, as the face rect, the picture and the touches are.

            for (index = 0; index < facesCount; index++) {
                // midPoint is one reused object, refilled for each face.
                faces.get(index).getMidPoint(midPoint);
                final float eyeDistance = faces.get(index).eyesDistance();
                final float confidence = faces.get(index).confidence();
                // The square's width sets each entity's scale in getGlasses, getMustache and
                // getBeard.
                Rect rect = getFaceRect(faces.get(index));
                
                Log.i(TAG, "displayPicture: Confidence: " + confidence + ", Eye distance: " + eyeDistance + ", Mid Point: (" + midPoint.x
                      + ", " + midPoint.y + ")" + ", Pose: " + faces.get(index).pose(FaceDetector.Face.EULER_Y));
                  

                // add glasses
                cx = midPoint.x;
                // Glasses sit on the face midpoint itself, between the eyes.
                cy = midPoint.y;
                ImageEntity glasses = getGlasses(rect, index);
                if (glasses != null){
                    glasses.setCenterXY(cx, cy);
                    entities.add(glasses);
                }
                
                // add stache
                cx = midPoint.x;
                // The stache is centred one eye distance below the face midpoint. Example: midY
                // 400, eyeDistance 60 gives cy = 460.
                cy = midPoint.y + eyeDistance;
                // 1 picks a mustache and 0 a beard, chosen afresh for each face.
                int drawIndex = getRandomIndex();
                // Like the glasses, a stache is queued only when the pack gives one.
                if(drawIndex == 1){
                    ImageEntity mustache = getMustache(rect, index);
                    if (mustache != null){
                        mustache.setCenterXY(cx, cy);
                        entities.add(mustache);
                    }
                }else{
                    ImageEntity mustache = getBeard(rect, index);
                    // The beard moves down by a quarter of cy, not by eye distance. Example: midY
                    // 400 and eyeDistance 60 give cy 460, then 575.
                    cy = cy + (cy / 4);// move the beard lower than the mustache position
                    if (mustache != null){
                        mustache.setCenterXY(cx, cy);
                        entities.add(mustache);
                    }
                }
            }
            // Detection results are dropped here; entities now hold everything later steps need.
            faces.clear();
            faces = null;
        }  
        // start animation
        if (entities.size() > 0){
           
            // The first drop waits one second; each following drop starts when the previous
            // animation ends.
            Handler mHandler = new Handler();    
            mHandler.postDelayed(new Runnable() {
                 public void run() {
                     // cleanup drops pictureView when the screen closes within the second.
                     if (pictureView != null)
                         dropStache();
                    }
                }, 1000);
        }
    }
  
    /**
     * Returns the DATA column of the first row for uri. It expects the query to return a cursor
     * with at least one row, and the cursor is closed even when reading fails.
     */
    protected String getPathFromUri(Uri uri
    ) {
        Cursor c = getContentResolver().query(uri, null, null, null, null);
        String colString = null;
        try {
            c.moveToFirst();
            colString = c.getString(c.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
        } finally {
            c.close();
        }
        return colString;
    }
    
    /**
     * Returns the _ID of the first row for imageUri as decimal text, or "0" when no row comes
     * back. The activity argument is not read.
     */
    public  String convertImageUriToFile(Uri imageUri, Activity activity)  {
        Cursor cursor = null;
        int imageID = 0;

        try{        
            // Which columns values want to get
            String [] proj={
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.ImageColumns.ORIENTATION
            };

            // Only the _ID column of the projection is read below.
            cursor = getContentResolver().query(
                imageUri,           //  Get data for specific image URI
                proj,               //  Which columns to return
                null,               //  WHERE clause; which rows to return (all rows)
                null,               //  WHERE clause selection arguments (none)
                null                //  Order-by clause (default order)

            );

            //  Get Query Data

            int columnIndex =  cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int size =  cursor.getCount();

            // imageID keeps its starting value 0 when the cursor is empty or cannot move to the
            // first row.
            if (size != 0 && cursor.moveToFirst()) {
                imageID     = cursor.getInt(columnIndex);
            }
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        // Return the captured image ID
        return ""+imageID;

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * DPAD_CENTER is handed to pictureView.trackballClicked and consumed; every other key gets the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean r;
    	if ( keyCode == KeyEvent.KEYCODE_DPAD_CENTER ){
    		pictureView.trackballClicked();
        	r=true;
        } 
    	else 
    		r = super.onKeyDown(keyCode, event);
        return r;
    }
   
        
    /**
     * Results come from MustacheCurtainActivity, which returns the chosen pack path and base name
     * as extras. Request 3 always adds a new entity at scale 0.75. Request 4 replaces the selected
     * entity, or adds one when nothing is selected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == 3){
                if (data.hasExtra("mustachePath")){
                    String path = data.getStringExtra("mustachePath");
                    String baseName = data.getStringExtra("mustacheBaseName");
                    // getMustachePaths turns the pack path and base name into the entity's
                    // drawable list, one per colour.
                    ImageEntity imageEntity = new ImageEntity(this, CommonUtils.getMustachePaths(PictureViewActivity.this, path, baseName), pictureDisplayWidth, pictureDisplayHeight);
                    imageEntity.setScaleFactor(0.75);
                    pictureView.addImageEntity(this, imageEntity);
                    pictureView.invalidate();
                }
            }
            else if (requestCode == 4){
                if (data.hasExtra("mustachePath")){
                    String path = data.getStringExtra("mustachePath");
                    String baseName = data.getStringExtra("mustacheBaseName");
                    ImageEntity imageEntity = new ImageEntity(this, CommonUtils.getMustachePaths(PictureViewActivity.this, path, baseName), pictureDisplayWidth, pictureDisplayHeight);
                    ImageEntity currentEntity = pictureView.getSelectedImgEntity();
                    imageEntity.setScaleFactor(0.75);
                    // The selection may be gone by the time the picker returns; then the choice is
                    // simply added.
                    if(currentEntity == null) {
                        pictureView.addImageEntity(this, imageEntity);
                    }
                    else {
                        // The replacement takes over the old entity's scale, overriding the 0.75
                        // set above.
                        imageEntity.setScaleFactor(currentEntity.getScaleFactor());
                        pictureView.replaceImageEntity(this, currentEntity, imageEntity);
                    }
                }
            }
        }
    }
    
    /**
     * Builds an entity from stache 1 of the default pack, scaled so the drawable spans the face
     * square. idx selects a variant for the nth face, but only when that many variants exist;
     * otherwise the entity keeps its default drawable. Returns null when there is no default pack
     * or no drawable paths.
     */
    private ImageEntity getMustache(Rect rect, int idx){
        MustachePack pack = getDefaultPack();
        if(pack != null){
            Stache stache = pack.getStacheByIndex(1);// mustache
            String[] drawablePaths = CommonUtils.getMustachePaths(getApplicationContext(), pack.getPath(), stache.getBaseName());
            int w = pictureDisplayWidth / 2;
            float scaleFractor = 1.0f;
            if (drawablePaths != null && drawablePaths.length > 0) {
                // Fallback scale when no drawable loads. Example: pictureDisplayWidth 720 and a
                // face 100 wide give 100 / 360, about 0.28.
                scaleFractor = (float) (rect.right - rect.left) / (w);
                ImageEntity entity = new ImageEntity(this, drawablePaths, pictureDisplayWidth / 2, pictureDisplayHeight / 2);
                if (entity.getDrawable() != null){                    
                    // With a drawable 250 px wide, a face 100 wide gives a scale of 0.4.
                    scaleFractor = (float) (rect.right - rect.left) / entity.getDrawable().getIntrinsicWidth();
                }
                entity.setScaleFactor(scaleFractor);
                if(idx < entity.getDrawablesCount()){                    
                    entity.setDrawableIndex(idx);
                }
                return entity;
            }
        }
        return null;
    }
    
    /**
     * Same steps as getMustache, with stache 12 of the default pack.
     */
    private ImageEntity getBeard(Rect rect, int idx){
        MustachePack pack = getDefaultPack();
        if(pack != null){
            Stache stache = pack.getStacheByIndex(12);//beard
            String[] drawablePaths = CommonUtils.getMustachePaths(getApplicationContext(), pack.getPath(), stache.getBaseName());
            int w = pictureDisplayWidth / 2;
            float scaleFractor = 1.0f;
            if (drawablePaths != null && drawablePaths.length > 0) {
                scaleFractor = (float) (rect.right - rect.left) / (w);
                ImageEntity entity = new ImageEntity(this, drawablePaths, pictureDisplayWidth / 2, pictureDisplayHeight / 2);
                if (entity.getDrawable() != null){                    
                    scaleFractor = (float) (rect.right - rect.left) / entity.getDrawable().getIntrinsicWidth();
                }
                entity.setScaleFactor(scaleFractor);
                if(idx < entity.getDrawablesCount()){                    
                    entity.setDrawableIndex(idx);
                }
                return entity;
            }
        }
        return null;
    }
    
    /**
     * Same steps as getMustache, with stache 14 of the default pack; displayPicture centres the
     * result on the face midpoint.
     */
    private ImageEntity getGlasses(Rect rect, int idx){
        MustachePack pack = getDefaultPack();
        if(pack != null){
            Stache stache = pack.getStacheByIndex(14);//glasses
            String[] drawablePaths = CommonUtils.getMustachePaths(getApplicationContext(), pack.getPath(), stache.getBaseName());
            int w = pictureDisplayWidth / 2;
            float scaleFractor = 1.0f;
            if (drawablePaths != null && drawablePaths.length > 0) {
                scaleFractor = (float) (rect.right - rect.left) / (w);
                ImageEntity entity = new ImageEntity(this, drawablePaths, pictureDisplayWidth / 2, pictureDisplayHeight / 2);
                if (entity.getDrawable() != null){                    
                    scaleFractor = (float) (rect.right - rect.left) / entity.getDrawable().getIntrinsicWidth();
                }
                entity.setScaleFactor(scaleFractor);
                if(idx < entity.getDrawablesCount()){                    
                    entity.setDrawableIndex(idx);
                }
                return entity;
            }
        }
        return null;
    }
    
    /**
     * Returns the first pack whose name equals "Free mustaches" exactly, with case counted, or
     * null when there are no packs or none matches.
     */
    private MustachePack getDefaultPack(){
        if (App.getMustachePacks() != null){
            for(MustachePack pack: App.getMustachePacks()){
                String pName = pack.getName();
                if(pName.equals("Free mustaches")){
                    return pack;
                }
            } 
        } 
        return null;
    }
 
    /**
     * nextInt(15) gives 0 to 14. The seven odd values 1, 3 … 13 pick a mustache, so about 7 of 15
     * faces get one and 8 of 15 get a beard.
     */
    private int getRandomIndex(){
        Random generator = new Random();
        int randNumber = generator.nextInt(15);
        if(randNumber % 2 ==1){
            return 1;// mustache
        }
        return 0; // beard
     }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
        Log.i("PictureViewActivity", "onDestroy");
        // The dialogs close with the screen, and a download still running is cancelled, so
        // nothing later reaches the views that cleanup releases.
        dismissProgressDialog();
        // Cancelling stops onPostExecute from running, so its dialog is dismissed here instead.
        if (myAsyncTask != null) {
            myAsyncTask.cancel(true);
            myAsyncTask.pDialog.dismiss();
        }
        cleanup();
        // App no longer holds a closed screen. One destroyed only to be recreated stays, so
        // the Voila screen's home still finishes it.
        if (isFinishing())
            App.pictureViewActivity = null;

    }    
    
    /**
     * Releases the picture, the view references and their drawables, and sets the fields to null.
     * Any exception is printed and swallowed, so onDestroy always finishes.
     */
    public void cleanup() {
      try {
        Log.i("PictureViewActivity", "cleanup");
        if (picture != null) {
          // The picture is checked before recycling, since it may already have been recycled
          // elsewhere.
          if (!picture.isRecycled()) {
            picture.recycle();
          }
          picture = null;
        }
        if (pictureView != null) {
          pictureView.setBackgroundDrawable(null);
          pictureView.setImageBitmap(null);
          pictureView.cleanup();
          pictureView.destroyDrawingCache();
          pictureView = null;
        }
        if (helpButton != null) {
          helpButton.setBackgroundDrawable(null);
          helpButton = null;
        }
        if (backButton != null) {
          backButton.cleanup();
          backButton = null;
        }
        if (deleteBtn != null) {
          deleteBtn.cleanup();
          deleteBtn = null;
        }
        if (plusBtn != null) {
          plusBtn.cleanup();
          plusBtn = null;
        }
        if (musacheBtn != null) {
          musacheBtn.cleanup();
          musacheBtn = null;
        }
        if (basketButton != null) {
          basketButton.cleanup();
          basketButton = null;
        }
        if (shareButton != null) {
          shareButton.cleanup();
          shareButton = null;
        }
        // Child views and backgrounds are removed, so the destroyed layout no longer holds the
        // footer's drawables.
        LinearLayout footerBar = (LinearLayout)findViewById(R.id.footer_bar);
        if (footerBar != null) {
          footerBar.removeAllViews();
          footerBar.setBackgroundDrawable(null);
        }
        Button colorsButton = (Button)findViewById(R.id.colors_button);
        if (colorsButton != null) {
          colorsButton.setBackgroundDrawable(null);
        }
        ImageView imageView = (ImageView)findViewById(R.id.help_image);
        if (imageView != null) {
          imageView.setImageBitmap(null);
          imageView.setBackgroundDrawable(null);
        }
        LinearLayout helpLayout = (LinearLayout)findViewById(R.id.help_content);
        if (helpLayout != null) {
          helpLayout.setBackgroundDrawable(null);
        }
        // Clearing the root detaches the whole remaining view tree.
        RelativeLayout root = (RelativeLayout)findViewById(R.id.root);
        if (root != null) {
          root.removeAllViews();
          root.setBackgroundDrawable(null);
        }
        
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    
    private Rect getFaceRect(FaceDetector.Face face) {
      PointF midPoint = new PointF();
      face.getMidPoint(midPoint);
      final float eyeDistance = face.eyesDistance();
      // A square of side 2 × eyeDistance centred on the midpoint. Example: midpoint (200, 300),
      // eyeDistance 50 gives (150, 250, 250, 350). These are detection-bitmap coordinates, like cx
      // and cy.
      Rect rect = new Rect((int)(midPoint.x - eyeDistance), (int)(midPoint.y - eyeDistance), (int)(midPoint.x + eyeDistance), (int)(midPoint.y + eyeDistance)); 
      return rect;
    }
    
    /**
     * Takes the next queued entity, shows it in the picture_view_intact layout and animates it
     * falling, then moves it into pictureView. onAnimationEnd calls dropStache again while
     * entities remain, so entities drop one at a time, 100 ms each. It requires entityIndex to be
     * below entities.size().
     */
    private void dropStache()  {
        // The post-increment advances the queue before the animation starts, so onAnimationEnd
        // compares with the next index.
        final ImageEntity imageEntity = entities.get(entityIndex++);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.WRAP_CONTENT,
              RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageEntity.setLayoutParams(params);

        // Define Animation
        TranslateAnimation tAnimation = new TranslateAnimation(0, 0, -50, imageEntity.getCenterY());
        // The move runs from 50 px above the view's own position down by the entity's centre Y.
        // Example: centre Y 460 is a 510 px drop in 100 ms.
        tAnimation.setDuration(100);
        tAnimation.setRepeatCount(0);
        tAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // fillAfter holds the entity at the end position until onAnimationEnd takes it out of the
        // layout.
        tAnimation.setFillAfter(true);

        // Set Listener to change the current UI
        tAnimation.setAnimationListener(new Animation.AnimationListener() {
         public void onAnimationStart(Animation animation) {
         }
         public void onAnimationRepeat(Animation animation) {
         }
         @Override
         public void onAnimationEnd(Animation animation) {
           ((LinearLayout)findViewById(R.id.picture_view_intact)).removeView(imageEntity);

           pictureView.addImageEntity(PictureViewActivity.this, imageEntity);
           pictureView.invalidate();
           // start next animation
           if (entityIndex < entities.size())
             dropStache();
         }
        });
        ((LinearLayout)findViewById(R.id.picture_view_intact)).addView(imageEntity);
        imageEntity.load(PictureViewActivity.this);
        imageEntity.startAnimation(tAnimation);
    }

    /**
     * url is the image ID text for library and camera pictures and a URL string for
     * FACEBOOK_LIBRARY. Local pictures are decoded and shown right away; a remote one is left to
     * MyAsyncTask, so this method returns before that picture exists.
     */
    private void loadPictureWithUri(Object url) {
        // Reset first, so a failed or missing download leaves bmp null for onPostExecute.
        bmp = null;
        try {
            if (picture != null) {
                picture.recycle();
                picture = null;
            }

            pictureView.setBackgroundDrawable(null);
            pictureView.setImageBitmap(null);
            
            if (pictureSource == PHOTO_LIBRARY || pictureSource == CAMERA_LIBRARY){
                // The ID is appended to the external images URI. Example: "42" becomes that URI
                // followed by "/42".
                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + url);
                String binarypath = getPathFromUri(uri);
                bmp = imageUtils.decodeFileByWidthHeight(binarypath, pictureDisplayWidth, pictureDisplayHeight);
                float rotation = imageUtils.rotationForImage(this, binarypath);
                if (rotation != 0f) {
                    Matrix matrix = new Matrix();
                    matrix.preRotate(rotation);
                    Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                    if(resizedBitmap != bmp){
                        bmp.recycle();
                        bmp = resizedBitmap;
                        Log.i(TAG, "setBinaryData - rotate image " + rotation + " degree successfully !");
                    }
                }else{
                    Log.i(TAG, "setBinaryData - NOT rotate image due to " + rotation + " degree");
                }
                
                picture = bmp;
                if (picture == null) {
                    Log.e(TAG, "Could not load picture.");
                    CommonUtils.showAlert(PictureViewActivity.this, R.string.error, R.string.load_picture_error);
                    finish();
                } else {
                    displayPicture();
                }
            } 
            else if (pictureSource == FACEBOOK_LIBRARY){
                myAsyncTask = new MyAsyncTask(this);
                // Any failure inside the task does not reach the catch blocks below; it shows up
                // as a null bmp in onPostExecute.
                myAsyncTask.execute(""+ url);
            }
            
        }
        catch(Exception e) {
            e.printStackTrace();
            finish();
        }
        catch(OutOfMemoryError e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Fetches the remote picture on a worker thread while a spinner blocks the screen.
     * onPostExecute, back on the UI thread, moves bmp into picture and displays it, or alerts and
     * finishes when the download failed. The Integer result is always null.
     */
    private class MyAsyncTask extends AsyncTask<String, String, Integer> {

        public ProgressDialog pDialog;

        public String url;

        private Context context;

        public MyAsyncTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected Integer doInBackground(String... params) {

            url = params[0];

            try {

                // Only IOException is caught; it leaves bmp at the null set by loadPictureWithUri.
                bmp = imageUtils.decodeStreamByWidthHeight((InputStream) new URL(url).getContent(), pictureDisplayWidth, pictureDisplayHeight);

            }

            catch (IOException e) {

                e.printStackTrace();

            } 
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // pDialog is created in onPreExecute, so it exists before this runs.
            pDialog.dismiss();

            picture = bmp;
            if (picture == null) {
                Log.e(TAG, "Could not load picture.");
                CommonUtils.showAlert(PictureViewActivity.this, R.string.error, R.string.load_picture_error);
                finish();
            } else {
                displayPicture();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(context);
            // The dialog cannot be cancelled, so it stays up until onPostExecute or onDestroy
            // dismisses it.
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }
    }
       
    /**
     * Each call creates a new dialog and replaces the field, and only the newest one can be
     * dismissed later.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog.setMessage("Some Magic!");
        progressDialog.show();
    }

    /**
     * A second call finds the field null and does nothing, so both the timer and onDestroy can
     * call it.
     */
    private void dismissProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
