/*
 * Callbacks that DirectoryWatch calls with the full path of each created, modified or deleted
 * entry.
 */
package com.zenrora.infrastructure.filewatch;

import java.io.IOException;
import java.nio.file.Path;

public interface FileActionHandler {
	void handleCreate(Path path) throws IOException;

	void handleModify(Path path) throws IOException;

	void handleDelete(Path path) throws IOException;
}
