/*
 * Watches a local directory, and optionally its whole subtree, passing each create, modify and
 * delete to a FileActionHandler. The constructor runs the event loop itself, so it returns only
 * when one of these happens: the static watching flag turns false, the thread is interrupted,
 * every watched directory becomes invalid, or a handler throws. The keys map links each WatchKey
 * to its directory, which turns an event's relative name into a full path.
 */
package com.zenrora.infrastructure.filewatch;

import static java.nio.file.LinkOption.NOFOLLOW_LINKS;
import static java.nio.file.StandardWatchEventKinds.ENTRY_CREATE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_DELETE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_MODIFY;
import static java.nio.file.StandardWatchEventKinds.OVERFLOW;

import java.io.IOException;
import java.nio.file.FileSystemException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 可监控本地目录及其子目录内文件的更新
 * 
 *
 */
public class DirectoryWatch {
	private static final Logger log = LoggerFactory.getLogger(DirectoryWatch.class);
	/**
	 * This flag is static, so setting it false stops every instance, each within one poll.
	 */
	public static volatile boolean watching = true;
	private static final String EVENT_KIND_CREATE = "ENTRY_CREATE";
	private static final String EVENT_KIND_MODIFY = "ENTRY_MODIFY";
	private static final String EVENT_KIND_DELETE = "ENTRY_DELETE";
	private final WatchService watcher;
	/**
	 * Maps each key to its registered directory. register fills it, and keys that become invalid
	 * are removed.
	 */
	private final Map<WatchKey, Path> keys;
	private final boolean forSubDir;

	/**
	 * Creates a WatchService, registers the given directory and handles its events until watching stops
	 * @throws IOException
	 * @throws FileSystemException
	 */
	public DirectoryWatch(String directory, boolean forSubDir, FileActionHandler handler) throws IOException {
		this.watcher = FileSystems.getDefault().newWatchService();
		this.keys = new HashMap<WatchKey, Path>();
		Path dir = Paths.get(directory);
		// The WatchService is closed here because the try/finally below has not been entered yet.
		if (!Files.exists(dir) || !Files.isDirectory(dir)) {
			watcher.close();
			throw new FileSystemException("目录不存在或路径指定的不是目录: " + directory);
		}
		this.forSubDir = forSubDir;
		// With forSubDir, every directory that already exists under dir is registered too;
		// otherwise only dir itself is.
		if (forSubDir)
			registerAll(dir);
		else
			register(dir);
		try {
			handleEvent(handler);
		} finally {
			watcher.close();
		}
	}
	
	@SuppressWarnings("unchecked")
	private void handleEvent(FileActionHandler handler) throws IOException{
		for (;;) {
			// wait for key to be signaled
			WatchKey key;
			Path dir = null;
			try {
				for(;;){
					// A timed poll is used instead of take, so the watching flag is rechecked at
					// least every 5 seconds even when no events arrive.
					key = watcher.poll(5, TimeUnit.SECONDS);
					if (!watching) {
						log.debug("stop watching");
						// The constructor's finally closes the watcher again, which does nothing
						// on an already closed WatchService.
						watcher.close();
						return;
					}
					if (null == key){
						log.debug("watch key not found");
						Thread.sleep(50);
						continue;
					}
					// This is null when the key is not in the map, and that case is skipped below.
					dir = keys.get(key);
					break;
				}
			} catch (InterruptedException e) {
				log.error("watch service exception!", e);
				return;
			}
			
			if (null == dir){
				log.warn("可能是出现了不同步的操作, {}", key);
				continue;
			}

			for (@SuppressWarnings("rawtypes")
			WatchEvent evt : key.pollEvents()) {
				System.out.println("run watchEvent cycle...");
				WatchEvent.Kind kind = evt.kind();
				// An OVERFLOW event carries no file name, so it is only logged.
				if (kind == OVERFLOW) {
					log.warn("监测到 OVERFLOW 类型事件, 可能是事件已丢失");
					continue;
				}

				// Context for directory entry event is the file name of entry
				WatchEvent<Path> gevt = cast(evt);
				// The context is a name relative to the watched directory, so a.txt under /data
				// becomes /data/a.txt.
				Path target = dir.resolve(gevt.context());
				
				if (kind == ENTRY_CREATE) {
					handler.handleCreate(target);
				} else if (kind == ENTRY_MODIFY) {
					handler.handleModify(target);
				} else if (kind == ENTRY_DELETE) {
					handler.handleDelete(target);
					// A delete needs no new registration, so the subdirectory check is skipped.
					continue;
				} else 
					continue;

				// if the create directory, then register all
				if (forSubDir && (kind == ENTRY_CREATE)
						&& Files.isDirectory(target, NOFOLLOW_LINKS)) {
					log.debug("watch the created directory: {}",
							target.getFileName());
					try {
						// This also registers any directories inside the new one that already
						// exist when the walk runs.
						registerAll(target);
					} catch (IOException e) {
						log.error("register directory exception!", e);
					}
				}
			}

			// reset key and remove from set if directory no longer accessible
			boolean valid = key.reset();
			if (!valid) {
				keys.remove(key);
				// all directories are inaccessible
				if (keys.isEmpty()) {
					// No directory is left to watch, so the loop ends.
					break;
				}
			}
		}
		
		watcher.close();
	}

	/**
	 * Register the given directory with the WatchService
	 * @throws IOException
	 */
	private void register(Path dir) throws IOException {
		WatchKey key = dir.register(watcher, ENTRY_CREATE, ENTRY_MODIFY, ENTRY_DELETE);
		keys.put(key, dir);
	}

	/**
	 * Register the given directory, and all its sub-directories, with the WatchService.
	 * @throws IOException
	 */
	private void registerAll(final Path start) throws IOException {
		// preVisitDirectory fires for start and for each directory below it, so each one gets its
		// own key.
		Files.walkFileTree(start, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult preVisitDirectory(Path dir,
					BasicFileAttributes attrs) throws IOException {
				register(dir);
				return FileVisitResult.CONTINUE;
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static <T> WatchEvent<T> cast(WatchEvent<?> event) {
		return (WatchEvent<T>) event;
	}
}
