/*
 * Runs an Android service that owns an audio cache map and answers CacheStore calls by forwarding
 * them to it. Slow work goes to other services through intents: FileDownloader fetches files,
 * AudioCacheSaver writes the map, and AudioCacheLoader reads a map back. Three inner receivers,
 * registered in onCreate, catch those services' result broadcasts. They update entry state or the
 * service's pending-save, pending-load and switch fields, then re-announce the outcome as
 * AudioCache.broadcast actions. switchCache depends on that order: the current cache is saved
 * first, and the saver receiver then starts the load.
 */
package com.mivorio.dev315366.app302322;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore
{
   /**
    * Created and registered in onCreate, then unregistered and nulled in onDestroy; onCreate
    * checks for null first so a receiver is never registered twice.
    */
   private AudioCacheSaverReceiver saverReceiver;
   private AudioCacheLoaderReceiver loaderReceiver;
   private FileDownloaderReceiver downloaderReceiver;

   /**
    * Name of the cache file now loaded; empty until a load succeeds. switchCache() compares the
    * requested name against it.
    */
   String cacheName = "";
   /**
    * Name of the save now in flight. saveCache drops a repeat request for the same name, and the
    * saver receiver handles only broadcasts whose FILENAME matches it. It is null until onCreate
    * sets it to "".
    */
   String pendingSaveFile;
   /**
    * Name of the load now in flight, guarded the same way as pendingSaveFile but for loadCache and
    * the loader receiver.
    */
   String pendingLoadFile;
   /**
    * Stored by setListener only; the cache map gets its own listener in onCreate and after each
    * load.
    */
   CacheListener listener;
   /**
    * Set when a load or save request is sent. Cleared by the matching receiver on any outcome, and
    * reset in onCreate and onDestroy.
    */
   boolean loading;
   boolean saving;
   /**
    * Target of every forwarding call. A successful load replaces it with the map parcelled back by
    * the loader, and onDestroy sets it to null.
    */
   CacheStore cache;

   /**
    * Built with the no-argument constructor, so it is bound to the looper of the thread that
    * constructs the service.
    */
   private final Handler handler = new Handler();

   /**
    * Starts with an empty AudioCacheMap so forwarding calls work before onCreate runs; an empty
    * pendingSwitchFile means no switch is queued.
    */
   public AudioCacheService()
   {
      cacheName = "";
      pendingSwitchFile = "";
      cache = new AudioCacheMap();
   }

   @Override
   public final CacheItem getEntry(String itemId)
   {
      // With no cache, callers get CacheItem.empty() instead of null.
      return (cache != null) ? cache.getEntry(itemId) : CacheItem.empty();
   }

   @Override
   public final CacheState getState(String itemId)
   {
      CacheState state = CacheState.NONE;
      if (cache != null) state = cache.getState(itemId);
      return state;
   }
   
   @Override
   public final String getDownloadPath(String itemId)
   {
      String path = "";
      if (cache != null) path = cache.getDownloadPath(itemId);
      return path;
   }

   @Override
   public final String getTitle(String itemId)
   {
      String title = "";
      if (cache != null) title = cache.getTitle(itemId);
      return title;
   }

   @Override
   public final String getPath(String itemId)
   {
      String path = "";
      if (cache != null) path = cache.getPath(itemId);
      return path;
   }

   @Override
   public final void setListener(CacheListener cacheListener)
   {
      listener = cacheListener;
   }

   /**
    * Sends a cancel only for an entry now in DOWNLOADING; a QUEUED or finished entry is left
    * alone. The downloader's CANCELLED broadcast later reaches FileDownloaderReceiver, which sets
    * the state to CANCELLED.
    */
   public final void cancelDownload(String fromUri)
   {
      if (cache == null || fromUri == null || fromUri.length() <= 0) return;

      CacheState status = cache.getState(fromUri);
      if (status != CacheState.DOWNLOADING) return;

      Intent intent = new Intent("com.mivorio.dev315366.app302322.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
      intent.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI", fromUri);
      this.startService(intent);
   }

   /**
    * Returns true when the request is handled, either by reporting an existing file or by queueing
    * a download. It returns false for a null cache, an empty URI or unwritable storage.
    */
   public final boolean download(String fromUri, boolean overwrite, boolean autoPlay)
   {
      if (cache == null || fromUri == null || fromUri.length() <= 0) return false;
      // Shortcut: without overwrite, an entry whose file still exists is marked READY and
      // announced as ALREADY_IN_CACHE, with its path and autoplay flag, and no download starts. If
      // the entry exists but its file is gone, the code falls through and downloads again.
      if (!overwrite && cache.hasEntry(fromUri))
      {
         final String localPath = cache.getPath(fromUri);
         if ((new File(localPath)).exists())
         {
            cache.setStatus(fromUri, CacheState.READY);
            final Intent intent = new Intent();
            intent.setAction("com.mivorio.dev315366.app302322.AudioCache.broadcast.ALREADY_IN_CACHE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI", fromUri);
            intent.putExtra("com.mivorio.dev315366.app302322.extra.TO_PATH", localPath);
            intent.putExtra("com.mivorio.dev315366.app302322.extra.AUTOPLAY", autoPlay);
            this.sendBroadcast(intent);
            return true;
         }
      }
      // Checked after the shortcut, so a file already on disk is still reported even when storage
      // is not writable.
      if (!EnvironmentPreferences.isStorageWritable()) return false;
      // The entry stays QUEUED until the downloader's DOWNLOADING broadcast moves it on.
      cache.setStatus(fromUri, CacheState.QUEUED);
      (new File(cache.getDirectory())).mkdirs();
      // The path the cache chooses is stored as the entry's local path, so the getPath call used
      // for TO_PATH below reads the value just set.
      final String localPath = cache.getDownloadPath(fromUri);
      cache.setLocalPath(fromUri, localPath);
      final Intent downloadSvcIntent = new Intent(this, FileDownloader.class);
      downloadSvcIntent.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI", fromUri);
      downloadSvcIntent.putExtra("com.mivorio.dev315366.app302322.extra.TO_PATH", cache.getPath(fromUri));
      downloadSvcIntent.putExtra("com.mivorio.dev315366.app302322.extra.ACCEPT_HEADER", "audio/*");
      downloadSvcIntent.putExtra("com.mivorio.dev315366.app302322.extra.AUTOPLAY", autoPlay);
      // The downloader is always told OVERWRITE false; the overwrite argument only decides whether
      // the shortcut above is skipped.
      downloadSvcIntent.putExtra("com.mivorio.dev315366.app302322.extra.OVERWRITE", false);
      // Responses of type text/html are passed to the downloader as types to refuse.
      final ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
      unacceptableMimeTypes.add("text/html");
      downloadSvcIntent.putStringArrayListExtra("com.mivorio.dev315366.app302322.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
      this.startService(downloadSvcIntent);

      return true;
   }

   /**
    * Returns true once storage is writable and the entry exists, even though the file is removed
    * later by FileDeleteTask. An entry with an empty path returns true and nothing changes.
    */
   public final boolean deleteItem(final String uri)
   {
      boolean result = false;
      if (cache == null || uri == null || uri.length() <= 0) return false;
      if (EnvironmentPreferences.isStorageWritable() && cache.hasEntry(uri))
      {
         result = true;
         final String localPath = cache.getPath(uri);
         if (localPath != null && localPath.length() > 0)
         {
            final File file = new File(localPath);
            if (file.exists())
            {
               // Deletion runs in the background. The callback keeps the URI and path so the entry
               // can be updated once FileDeleteTask finishes.
               FileDeleteCallback callback = new FileDeleteCallback(this, uri, localPath);
               FileDeleteTask task = new FileDeleteTask(callback);
               String[] paths = new String[1];
               paths[0] = localPath;
               task.execute(paths);
            }
            else
            {
               // The file is already gone, so the entry is marked uncached and READY at once, with
               // no DELETED broadcast.
               cache.setCached(uri, false);
               cache.setStatus(uri, CacheState.READY);
            }
         }
      }
      return result;
   }

   /**
    * Switches the loaded cache to the file named filename. With no cache loaded, it is loaded at
    * once. Otherwise the current cache is saved first, and filename waits in pendingSwitchFile
    * until the saver reports back.
    */
   public final void switchCache(String filename)
   {
      if (filename != null && filename.length() > 0)
      {
         // cacheName is set only by a successful load. With none loaded there is nothing to save,
         // so the new file loads straight away.
         if (cacheName == null || cacheName.length() == 0)
         {
            loadCache(filename);
         }
         else
         {
            // A request for the loaded name cancels any queued switch. Example: with "a" loaded,
            // switchCache("b") queues "b" and saves "a". A switchCache("a") before the save
            // reports back clears "b", so nothing loads after the save.
            if (!filename.equals(cacheName))
            {
               pendingSwitchFile = filename;
               saveCache(cacheName);
            }
            else
            {
               pendingSwitchFile = "";
            }
         }
      }
   }

   /**
    * Sends the whole map as a parcelable extra, which needs cache to be an AudioCacheMap.
    * pendingSaveFile holds one name: a save under a different name replaces it, and the saver
    * receiver then ignores the earlier save's result.
    */
   private void saveCache(String filename)
   {
      if (filename != null && filename.length() > 0 && cache != null && !filename.equals(pendingSaveFile))
      {
         final Intent intent = new Intent(this, AudioCacheSaver.class);
         intent.putExtra("com.mivorio.dev315366.app302322.extra.AUDIO_CACHE", (AudioCacheMap)cache);
         intent.putExtra("com.mivorio.dev315366.app302322.extra.FILENAME", filename);
         saving = true;
         pendingSaveFile = filename;
         this.startService(intent);
      }
   }

   /**
    * Only the file name is sent; the loader returns the map in its LOADED broadcast, which the
    * loader receiver installs.
    */
   final void loadCache(String name)
   {
      if (name != null && name.length() > 0 && cache != null && !name.equals(pendingLoadFile))
      {
         final Intent intent = new Intent(this, AudioCacheLoader.class);
         intent.putExtra("com.mivorio.dev315366.app302322.extra.FILENAME", name);
         loading = true;
         pendingLoadFile = name;
         this.startService(intent);
         // Clears a switch to this same file so the saver receiver does not start a second load of
         // it.
         if (name.equals(pendingSwitchFile)) pendingSwitchFile = "";
      }
   }

   /**
    * The FILE extra names what the error concerns: a cached file's path, or a download's URI.
    */
   final void broadcastErrorMessage(String filename, String errorMessage)
   {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev315366.app302322.AudioCache.broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev315366.app302322.extra.ERROR_MESSAGE", errorMessage);
      intent.putExtra("com.mivorio.dev315366.app302322.extra.FILE", filename);
      this.sendBroadcast(intent);
   }

   /**
    * The same CANCELLED action and FILENAME extra serve cancelled saves and cancelled loads alike.
    */
   final void broadcastCancelled(String filename)
   {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev315366.app302322.AudioCache.broadcast.CANCELLED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev315366.app302322.extra.FILENAME", filename);
      this.sendBroadcast(intent);
   }

   final void broadcastSaved(String filename)
   {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev315366.app302322.AudioCache.broadcast.SAVED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev315366.app302322.extra.FILENAME", filename);
      this.sendBroadcast(intent);
   }

   final void broadcastLoaded(String filename)
   {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev315366.app302322.AudioCache.broadcast.LOADED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev315366.app302322.extra.FILENAME", filename);
      this.sendBroadcast(intent);
   }

   /**
    * FILE is empty here, so listeners cannot tell which file failed. It is used for save and load
    * errors and for download errors that carry no message.
    */
   final void broadcastError()
   {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev315366.app302322.AudioCache.broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev315366.app302322.extra.FILE", "");
      this.sendBroadcast(intent);
   }

   final void broadcastFileError(String filename)
   {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev315366.app302322.AudioCache.broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev315366.app302322.extra.FILE", filename);
      this.sendBroadcast(intent);
   }

   final void broadcastStatusChange(String filename, CacheState status)
   {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev315366.app302322.AudioCache.broadcast.STATUS_CHANGE");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // The status travels as the enum constant's name string rather than as the enum.
      intent.putExtra("com.mivorio.dev315366.app302322.extra.STATUS", status.name());
      intent.putExtra("com.mivorio.dev315366.app302322.extra.FILE", filename);
      this.sendBroadcast(intent);
   }

   final void broadcastDownloading(final String fromUri, final String toPath)
   {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev315366.app302322.AudioCache.broadcast.DOWNLOADING");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI", fromUri);
      intent.putExtra("com.mivorio.dev315366.app302322.extra.TO_PATH", toPath);
      this.sendBroadcast(intent);
   }

   /**
    * The autoplay flag given to download() is carried through the downloader and returned here.
    */
   final void broadcastDownloaded(final String fromUri, final String toPath, boolean autoPlay)
   {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev315366.app302322.AudioCache.broadcast.DOWNLOADED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI", fromUri);
      intent.putExtra("com.mivorio.dev315366.app302322.extra.TO_PATH", toPath);
      intent.putExtra("com.mivorio.dev315366.app302322.extra.AUTOPLAY", autoPlay);
      this.sendBroadcast(intent);
   }

   final void broadcastDeleted(final String fromUri, final String toPath)
   {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev315366.app302322.AudioCache.broadcast.DELETED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI", fromUri);
      intent.putExtra("com.mivorio.dev315366.app302322.extra.TO_PATH", toPath);
      this.sendBroadcast(intent);
   }

   /**
    * Name of a cache file to load once the current save finishes; empty means none.
    */
   String pendingSwitchFile;

   /**
    * Handles save results. SAVED, CANCELLED and ERROR each end the save the same way and then
    * start any queued switch load, so a failed or cancelled save still switches caches.
    */
   public class AudioCacheSaverReceiver extends BroadcastReceiver
   {
      final AudioCacheService service;

      public AudioCacheSaverReceiver(AudioCacheService svc)
      {
         super();
         service = svc;
      }

      @Override
      public void onReceive(Context context, Intent intent)
      {
         final String action = intent.getAction();

         if ("com.mivorio.dev315366.app302322.AudioCacheSaver.broadcast.SAVED".equals(action))
         {
            final String filename = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.FILENAME");
            // A FILENAME that does not match the save in flight is treated as stale and ignored.
            if (filename != null && filename.equals(service.pendingSaveFile))
            {
               service.broadcastSaved(filename);
               // saving and pendingSaveFile are reset before loadCache runs, so the follow-up load
               // starts from a cleared save state.
               service.saving = false;
               service.pendingSaveFile = "";
               if (service.pendingSwitchFile != null && service.pendingSwitchFile.length() > 0)
               {
                  service.loadCache(service.pendingSwitchFile);
                  // loadCache clears pendingSwitchFile itself only when it sends a request; this
                  // reset also covers a load it declines, for example one already in flight.
                  service.pendingSwitchFile = "";
               }
            }
         }
         else if ("com.mivorio.dev315366.app302322.AudioCacheSaver.broadcast.CANCELLED".equals(action))
         {
            final String filename = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.FILENAME");
            if (filename != null && filename.equals(service.pendingSaveFile))
            {
               service.broadcastCancelled(filename);
               service.saving = false;
               service.pendingSaveFile = "";
               if (service.pendingSwitchFile != null && service.pendingSwitchFile.length() > 0)
               {
                  service.loadCache(service.pendingSwitchFile);
                  service.pendingSwitchFile = "";
               }
            }
         }
         else if ("com.mivorio.dev315366.app302322.AudioCacheSaver.broadcast.ERROR".equals(action))
         {
            final String filename = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.FILENAME");
            if (filename != null && filename.equals(service.pendingSaveFile))
            {
               service.broadcastError();
               service.saving = false;
               service.pendingSaveFile = "";
               if (service.pendingSwitchFile != null && service.pendingSwitchFile.length() > 0)
               {
                  service.loadCache(service.pendingSwitchFile);
                  service.pendingSwitchFile = "";
               }
            }
         }
      }
   }

   /**
    * Handles load results. Only LOADED changes the cache; on CANCELLED or ERROR the previous map
    * and cacheName stay in place.
    */
   public class AudioCacheLoaderReceiver extends BroadcastReceiver
   {
      final AudioCacheService service;

      public AudioCacheLoaderReceiver(AudioCacheService svc)
      {
         super();
         service = svc;
      }

      @Override
      public void onReceive(Context context, Intent intent)
      {
         final String action = intent.getAction();

         if ("com.mivorio.dev315366.app302322.AudioCacheLoader.broadcast.LOADED".equals(action))
         {
            final String filename = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.FILENAME");
            if (filename != null && filename.equals(service.pendingLoadFile))
            {
               service.cacheName = filename;
               // The whole map is replaced by the parcelled copy, so entries in the old map that
               // were not saved are dropped.
               service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev315366.app302322.extra.AUDIO_CACHE");
               if (filename.equals(service.pendingSwitchFile)) service.pendingSwitchFile = "";
               // The new map gets a CacheLoadListener built from this receiver, not the
               // ServiceCacheListener that onCreate attaches.
               service.cache.setListener(new CacheLoadListener(this));
               service.broadcastLoaded(filename);
               service.loading = false;
               service.pendingLoadFile = "";
            }
         }
         else if ("com.mivorio.dev315366.app302322.AudioCacheLoader.broadcast.CANCELLED".equals(action))
         {
            final String filename = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.FILENAME");
            if (filename != null && filename.equals(service.pendingLoadFile))
            {
               service.broadcastCancelled(filename);
               service.loading = false;
               service.pendingLoadFile = "";
            }
         }
         else if ("com.mivorio.dev315366.app302322.AudioCacheLoader.broadcast.ERROR".equals(action))
         {
            final String filename = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.FILENAME");
            if (filename != null && filename.equals(service.pendingLoadFile))
            {
               service.broadcastError();
               service.loading = false;
               service.pendingLoadFile = "";
            }
         }
      }
   }

   /**
    * Maps downloader broadcasts onto entry state: DOWNLOADING, DOWNLOADED with the cached flag
    * set, CANCELLED, or ERROR. A URI that has no entry in the cache is ignored.
    */
   public class FileDownloaderReceiver extends BroadcastReceiver
   {
      final AudioCacheService service;

      public FileDownloaderReceiver(AudioCacheService svc)
      {
         super();
         service = svc;
      }

      @Override
      public void onReceive(Context context, Intent intent)
      {
         final String action = intent.getAction();

         if ("com.mivorio.dev315366.app302322.FileDownloader.broadcast.DOWNLOADING".equals(action))
         {
            final String fromUri = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cache.containsKey(fromUri))
            {
               final String localPath = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.TO_PATH");
               service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
               service.broadcastDownloading(fromUri, localPath);
            }
         }
         // The action can match only one of these strings, so starting a new if here instead of
         // else-if does not change the outcome.
         if ("com.mivorio.dev315366.app302322.FileDownloader.broadcast.DOWNLOADED".equals(action))
         {
            final String fromUri = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cache.containsKey(fromUri))
            {
               final String localPath = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.TO_PATH");
               service.cache.setCached(fromUri, true);
               service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
               boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev315366.app302322.extra.AUTOPLAY", false);
               service.broadcastDownloaded(fromUri, localPath, autoPlay);
            }
         }
         else if ("com.mivorio.dev315366.app302322.FileDownloader.broadcast.CANCELLED".equals(action))
         {
            final String fromUri = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cache.containsKey(fromUri))
            {
               // Cancellation only updates the entry; no AudioCache broadcast is sent for it.
               service.cache.setStatus(fromUri, CacheState.CANCELLED);
            }
         }
         else if ("com.mivorio.dev315366.app302322.FileDownloader.broadcast.ERROR".equals(action))
         {
            final String fromUri = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cache.containsKey(fromUri))
            {
               service.cache.setStatus(fromUri, CacheState.ERROR);
               String text = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.ERROR_MESSAGE");
               // Errors with text are reported with the URI as FILE; errors without text fall back
               // to broadcastError, whose FILE is empty.
               if (text != null && text.length() > 0)
               {
                  service.broadcastErrorMessage(fromUri, text);
               } else
               {
                  service.broadcastError();
               }
            }
         }
      }
   }

   /**
    * Dispatches on the intent action. START and SET_ITEM do nothing beyond starting the service,
    * and an unknown action is ignored.
    */
   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      final String action = intent.getAction();

      if (action.equals("com.mivorio.dev315366.app302322.AudioCache.action.START"));
      // NOOP
      else if (action.equals("com.mivorio.dev315366.app302322.AudioCache.action.SAVE_CACHE"))
      {
         String filename = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.FILENAME");
         // A missing or empty FILENAME falls back to the default cache file, and the LOAD_CACHE
         // branch below does the same.
         if (filename == null || filename.length() == 0) filename = "com.mivorio.dev315366.app302322_cache.dat";
         saveCache(filename);
      }
      else if (action.equals("com.mivorio.dev315366.app302322.AudioCache.action.LOAD_CACHE"))
      {
         String filename = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.FILENAME");
         if (filename == null || filename.length() == 0) filename = "com.mivorio.dev315366.app302322_cache.dat";
         loadCache(filename);
      }
      else if (action.equals("com.mivorio.dev315366.app302322.AudioCache.action.SET_ITEM"));
      // NOOP
      else if (action.equals("com.mivorio.dev315366.app302322.AudioCache.action.DOWNLOAD"))
      {
         String fromUri = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.FROM_URI");
         boolean overwrite = intent.getBooleanExtra("com.mivorio.dev315366.app302322.extra.OVERWRITE", false);
         boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev315366.app302322.extra.AUTOPLAY", false);
         download(fromUri, overwrite, autoPlay);
      }
      else if (action.equals("com.mivorio.dev315366.app302322.AudioCache.action.DELETE"))
      {
         String fromUri = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.FROM_URI");
         deleteItem(fromUri);
      }

      // START_NOT_STICKY means the system does not restart the service by itself after killing it.
      return START_NOT_STICKY;
   }

   @Override
   public void onCreate()
   {
      // The shared EMPTY map is replaced as well as null, so the listener below is never attached
      // to that shared instance.
      if (cache == null || cache == AudioCacheMap.EMPTY) cache = new AudioCacheMap();
      cache.setListener(new ServiceCacheListener(this));
      if (downloaderReceiver == null)
      {
         IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app302322.FileDownloader.broadcast.DOWNLOADED");
         intentFilter.addAction("com.mivorio.dev315366.app302322.FileDownloader.broadcast.DOWNLOADING");
         intentFilter.addAction("com.mivorio.dev315366.app302322.FileDownloader.broadcast.CANCELLED");
         intentFilter.addAction("com.mivorio.dev315366.app302322.FileDownloader.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         downloaderReceiver = new FileDownloaderReceiver(this);
         if (downloaderReceiver != null) registerAppReceiver(downloaderReceiver, intentFilter);
      }
      // The save state is reset only when this receiver is newly registered, so a save still in
      // flight from an earlier registration is not forgotten.
      if (saverReceiver == null)
      {
         IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app302322.AudioCacheSaver.broadcast.SAVED");
         intentFilter.addAction("com.mivorio.dev315366.app302322.AudioCacheSaver.broadcast.CANCELLED");
         intentFilter.addAction("com.mivorio.dev315366.app302322.AudioCacheSaver.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         saverReceiver = new AudioCacheSaverReceiver(this);
         if (saverReceiver != null)
         {
            registerAppReceiver(saverReceiver, intentFilter);
            saving = false;
            pendingSaveFile = "";
         }
      }
      if (loaderReceiver == null)
      {
         IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app302322.AudioCacheLoader.broadcast.LOADED");
         intentFilter.addAction("com.mivorio.dev315366.app302322.AudioCacheLoader.broadcast.CANCELLED");
         intentFilter.addAction("com.mivorio.dev315366.app302322.AudioCacheLoader.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         loaderReceiver = new AudioCacheLoaderReceiver(this);
         if (loaderReceiver != null)
         {
            registerAppReceiver(loaderReceiver, intentFilter);
            loading = false;
            pendingLoadFile = "";
         }
      }
   }

   /**
    * From API 33, RECEIVER_NOT_EXPORTED limits these receivers to broadcasts sent from inside this
    * app; older versions use the plain overload.
    */
   private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
   {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
         this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
      else
         this.registerReceiver(receiver, filter);
   }

   /**
    * Receivers go first, then the save, then the cache. pendingSaveFile is already reset, so the
    * duplicate check in saveCache cannot block this save. The save also needs cache to be
    * non-null, so it must run before cache is cleared. Its result is not handled here because the
    * saver receiver is already gone.
    */
   @Override
   public void onDestroy()
   {
      if (downloaderReceiver != null)
      {
         this.unregisterReceiver(downloaderReceiver);
         downloaderReceiver = null;
      }
      if (saverReceiver != null)
      {
         this.unregisterReceiver(saverReceiver);
         saverReceiver = null;
         saving = false;
         pendingSaveFile = "";
      }
      if (loaderReceiver != null)
      {
         this.unregisterReceiver(loaderReceiver);
         loaderReceiver = null;
         loading = false;
         pendingLoadFile = "";
      }
      saveCache(cacheName);
      if (cache != null) cache.setListener(null);
      cache = null;
   }

   @Override
   public boolean onUnbind(Intent intent)
   {
      // Returning true makes the system call onRebind for later binds instead of onBind.
      return true;
   }

   @Override
   public IBinder onBind(Intent intent)
   {
      // Each bind gets a new ServiceBinder wrapping this service.
      return new ServiceBinder(this);
   }

   /**
    * The remaining CacheStore methods forward to cache; while cache is null they return false or
    * "" or do nothing.
    */
   @Override
   public final boolean hasEntry(String itemId)
   {
      return (cache != null) ? cache.hasEntry(itemId) : false;
   }

   @Override
   public final boolean containsKey(String itemId)
   {
      return (cache != null) ? cache.containsKey(itemId) : false;
   }

   @Override
   public final void setCached(String itemId, boolean cached)
   {
      if (cache != null) cache.setCached(itemId, cached);
   }

   @Override
   public final void setProgressStatus(String itemId, int progress, CacheState status)
   {
      if (cache != null) cache.setProgressStatus(itemId, progress, status);
   }

   @Override
   public final void setStatus(String itemId, CacheState status)
   {
      if (cache != null) cache.setStatus(itemId, status);
   }

   @Override
   public final void setLocalPath(String itemId, String path)
   {
      if (cache != null) cache.setLocalPath(itemId, path);
   }

   @Override
   public final String getDirectory()
   {
      // download() creates this directory before it asks for a download path.
      String directory;
      if (cache == null)
         directory = "";
      else
         directory = cache.getDirectory();
      return directory;
   }

   @Override
   public final void setPosition(String itemId, int position)
   {
      if (cache != null) cache.setPosition(itemId, position);
   }

   @Override
   public final String getCacheDirectory()
   {
      return (cache != null) ? cache.getCacheDirectory() : "";
   }

   @Override
   public final void setTitle(String itemId, String title)
   {
      if (cache != null) cache.setTitle(itemId, title);
   }
}
