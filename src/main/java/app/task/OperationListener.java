package app.task;

import app.model.FileItem;

public interface OperationListener {
	void onError(String type, FileItem f, Exception e);
}
