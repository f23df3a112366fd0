/*
 * Connects a Flutter method channel to native Android actions: sharing plain text, downloading a
 * file into the public Downloads folder and opening it, doing the same download with extra request
 * headers, and downloading to the external storage root and then sending the file through a share
 * intent. The constructor builds the channel and a main-looper handler, and setUpChannel must be
 * called afterwards before any call from Dart is dispatched. Each download method initializes
 * PRDownloader, checks the storage write permission and starts an asynchronous download. When the
 * download completes, it posts true back to Dart and then launches an intent on a FileProvider
 * content URI. A download error posts false, and any other exception is only printed.
 */
package com.ralvevan.eduplus_app;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.request.DownloadRequestBuilder;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.Result;

import java.io.File;

/** Handles file download, view and share requests coming from Flutter. */
public class FileSharePlugin  {

  /// The MethodChannel that handles the communication between Flutter and native Android
  private MethodChannel channel;
  /**
   * The download methods cast this to Activity, so those calls need an Activity here; if the cast
   * throws, the outer catch only prints it and no result is sent.
   */
  private Context context;

  /**
   * Download callbacks reply through this handler, so each Result is answered on the main thread
   * as platform channels require.
   */
  private Handler mainHandler;


  /**
   * The channel is not listening yet; setUpChannel installs the handler.
   */
  FileSharePlugin (BinaryMessenger binaryMessenger, Context context){
    channel = new MethodChannel(binaryMessenger, "flutter.innovaturelabs.com/eduplus");
    this.context = context;
    this.mainHandler = new Handler(Looper.getMainLooper());
  }

  /**
   * Wraps the text in a chooser with no title. It reports true once startActivity returns and
   * false if building or launching the intent throws.
   */
  private void shareText(String msgtoShare, Result result){
    try {
      Intent sendIntent = new Intent();
      sendIntent.setAction(Intent.ACTION_SEND);
      sendIntent.putExtra(Intent.EXTRA_TEXT, msgtoShare);
      sendIntent.setType("text/plain");
      Intent shareIntent = Intent.createChooser(sendIntent, null);
      context.startActivity(shareIntent);
      result.success(true);
      return;
    } catch (Exception e) {
      e.printStackTrace();
      result.success(false);
    }
  }

  /**
   * Passed unchanged by all three download methods when they ask for the storage permission.
   */
  private  int requestCode = 24;

  /**
   * Saves url as Downloads/fileName, replies true or false when the download finishes, and then
   * opens the file with whatever app handles its MIME type.
   */
  private void downloadFile(String url,final Result result, final String fileName){

    try {
      PRDownloader.initialize(this.context.getApplicationContext());
      final  Activity activity =  (Activity)this.context;


      // The permission check does not wait for the user. If a rationale should be shown, it only
      // logs; otherwise it asks for the permission. In either case the download below starts
      // immediately.
      if(ContextCompat.checkSelfPermission(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
        Log.i("FL>EduPlusPlugin>","persmission not granted");
        // Should we show an explanation?
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          Log.i("FL>EduPlusPlugin>","shouldShowRequestPermissionRationale");

        } else {
          // No explanation needed, we can request the permission.
          Log.i("FL>EduPlusPlugin>","requestPermissions");

          ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
      }


      Log.i("FL>EventPlusPlugin>",url);
      // The target directory and fileName here must match the path rebuilt in onDownloadComplete,
      // or the URI points at a different file.
      PRDownloader.download(url, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), fileName)
              .build().start(new OnDownloadListener() {
        @Override
        public void onDownloadComplete() {
          try {

              // Success goes to Dart before the viewer is launched, so a later exception here does
              // not change the reported result.
              mainHandler.post(() -> result.success(true));

            File imagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),fileName);
            // getUriForFile throws IllegalArgumentException if this directory is not covered by
            // the provider's configured paths; the catch below only prints it.
            Uri imageurl = FileProvider.getUriForFile(context,"com.ralvevan.eduplus81bethlehem.fileprovider", imagePath);

            final ContentResolver cr=context.getContentResolver();
            // The MIME type comes from the provider for the content URI. It may be null, in which
            // case the view intent carries no type.
            final String mime= cr.getType(imageurl);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(imageurl,mime);
            // Lets the receiving app read the content URI without holding storage permissions
            // itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        @Override
        public void onError(Error error) {
          mainHandler.post(() -> result.success(false));
        }
      });

    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Same flow as downloadFile, except the request carries two headers taken from the Dart
   * arguments.
   */
  private void downloadPdfFile(String url,final Result result, final String fileName, String authToken, String type){
    try {
      PRDownloader.initialize(this.context.getApplicationContext());
     final  Activity activity =  (Activity)this.context;


      if(ContextCompat.checkSelfPermission(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
        Log.i("FL>EduPlusPlugin>","persmission not granted");
        // Should we show an explanation?
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          Log.i("FL>EduPlusPlugin>","shouldShowRequestPermissionRationale");

        } else {
          // No explanation needed, we can request the permission.
          Log.i("FL>EduPlusPlugin>","requestPermissions");

          ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
      }


      // The builder is used directly instead of PRDownloader.download so that headers can be added
      // before build().
      DownloadRequestBuilder downloadRequest = new DownloadRequestBuilder(url,Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), fileName);
      downloadRequest.addHeader("authToken",authToken);
      // The type argument comes from the Dart "ContentType" key and is sent as the Content-Type
      // request header.
      downloadRequest.addHeader("Content-Type", type);
      downloadRequest.build().start(new OnDownloadListener() {
        @Override
        public void onDownloadComplete() {
          try {

            mainHandler.post(() -> result.success(true));

            File imagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),fileName);
            Uri imageurl = FileProvider.getUriForFile(context,"com.ralvevan.eduplus81bethlehem.fileprovider", imagePath);

            final ContentResolver cr=context.getContentResolver();
            final String mime= cr.getType(imageurl);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(imageurl,mime);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        @Override
        public void onError(Error error) {
          mainHandler.post(() -> result.success(false));
        }
      });
      // This is logged after start(), which returns without waiting for the download.
      Log.i("FL>EduPlusPlugin>",url);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }



  /**
   * Downloads to the external storage root rather than Downloads and then opens a send intent for
   * the file, replying true or false from the download callbacks.
   */
  private void shareFile(String url,final Result result, final String fileName){
    try {
      PRDownloader.initialize(this.context.getApplicationContext());
      final  Activity activity =  (Activity)this.context;


      if(ContextCompat.checkSelfPermission(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
        Log.i("FL>EduPlusPlugin>","persmission not granted");
        // Should we show an explanation?
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          Log.i("FL>EduPlusPlugin>","shouldShowRequestPermissionRationale");

        } else {
          // No explanation needed, we can request the permission.
          Log.i("FL>EduPlusPlugin>","requestPermissions");
         ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
      }


      Log.i("FL>EventPlusPlugin>",url);
        // Unlike the other downloads, this one targets Environment.getExternalStorageDirectory();
        // the path rebuilt in onDownloadComplete uses the same root.
        PRDownloader.download(url, Environment.getExternalStorageDirectory().toString(),fileName).build().start(new OnDownloadListener() {
          @Override
          public void onDownloadComplete() {
            try {

                mainHandler.post(() -> result.success(true));

                File imagePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),fileName);

              Uri imageurl = FileProvider.getUriForFile(context,"com.ralvevan.eduplus81bethlehem.fileprovider", imagePath);

              final ContentResolver cr=context.getContentResolver();
              final String mime= cr.getType(imageurl);
              // The URI is set both as data and as EXTRA_STREAM, and the intent is started
              // directly with no chooser, unlike shareText.
              final Intent shareIntent = new Intent();
              shareIntent.setDataAndType(imageurl,mime);
              shareIntent.setAction(Intent.ACTION_SEND);
              shareIntent.putExtra(Intent.EXTRA_STREAM, imageurl);
              shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
              context.startActivity(shareIntent);

            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          @Override
          public void onError(Error error) {
            mainHandler.post(() -> result.success(false));
          }
        });

    } catch (Exception e) {
      e.printStackTrace();
    }
  }




  /**
   * Dispatches on the method name. downloadFile and viewFile take the same path. An unrecognized
   * name falls through without calling result.
   */
  public void setUpChannel(){
    channel.setMethodCallHandler(
              (call, result) -> {
        //Methods should be defined on the Dart Side
        String method  = call.method;
        Log.i("FL>EduplusPlugin>","Method: "+method);
        if (method.equals("shareFile")) {
          // The "imageUrl" key holds the download URL for every file method, whatever the file
          // type.
          String imageUrl = call.argument("imageUrl");
          String fileName = call.argument("fileName");
          shareFile(imageUrl,result, fileName);
        }else if(method.equals("downloadFile")||method.equals("viewFile")){
          String imageUrl = call.argument("imageUrl");
          String fileName = call.argument("fileName");
          downloadFile(imageUrl, result, fileName);
        }else if(method.equals("downloadPdfFile")){
          String imageUrl = call.argument("imageUrl");
          String fileName = call.argument("fileName");
          String authToken = call.argument("authToken");
          // Read from the "ContentType" key and passed on as the header value.
          String ContentType = call.argument("ContentType");
          downloadPdfFile(imageUrl, result, fileName,authToken,ContentType);
        }else  if (method.equals("shareText")) {
          // The message is read from the "text" key.
          String msgToShare= call.argument("text");
          shareText(msgToShare,result);
        }

    });
  }
}
