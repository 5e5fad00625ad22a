package com.velrodex.plugin.notify;

/**
 * Sends a report with the action for its kind: file reports with the first, report directories
 * (native crashes) with the second.
 */
class CompositeUploadAction implements UploadAction {
    private final UploadAction fileAction;
    private final UploadAction directoryAction;

    public CompositeUploadAction(UploadAction fileAction, UploadAction directoryAction) {
        this.fileAction = fileAction;
        this.directoryAction = directoryAction;
    }

    @Override
    public boolean perform(UploadItem item) {
        switch (item.fileGroup.getType()) {
            case DIRECTORY:
                return directoryAction.perform(item);
            default:
                return fileAction.perform(item);
        }
    }
}
