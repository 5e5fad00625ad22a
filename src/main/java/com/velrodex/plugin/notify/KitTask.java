/*
 * Runs one kit's lifecycle as a high-priority async task. onPreExecute asks the kit whether it is
 * ready and cancels the task if not. doInBackground calls doInit unless the task was cancelled,
 * and the result goes to the kit's hook and then to its callback's onSuccess. A cancelled task
 * instead passes an InitializationException, built from the kit identifier, to onFailure. Each
 * phase is timed with a Trace.
 */
package com.velrodex.plugin.notify;

class KitTask<Result> extends PriorityAsyncTask<Void, Void, Result> {

    final Kit<Result> kit;
    private static final String TRACE_NAME = StringDecoder.decodeString("");

    public KitTask(Kit<Result> kit) {
        this.kit = kit;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Trace t = startTrace(StringDecoder.decodeString(""));

        boolean ready = false;
        try {
            // A MissingDependencyException is rethrown; any other exception is logged and leaves
            // ready false, so the finally block cancels the task.
            ready = kit.isReady();
        } catch (MissingDependencyException e) {
            throw e;
        } catch (Exception e) {
            PluginKit.getLogger().error(StringDecoder.decodeString(""), StringDecoder.decodeString(""), e);
        } finally {
            t.stop();
            if (!ready) {
                cancel(true);
            }
        }
    }

    @Override
    protected Result doInBackground(Void... voids) {
        Trace t = startTrace(StringDecoder.decodeString(""));
        Result result = null;
        if (!isCancelled()) {
            result = kit.doInit();
        }
        t.stop();
        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        kit.onPostExecute(result);
        kit.callback.onSuccess(result);
    }

    @Override
    protected void onCancelled(Result result) {
        kit.onCancelled(result);

        final String cause = kit.getIdentifier() + StringDecoder.decodeString("");
        final InitializationException exception = new InitializationException(cause);

        kit.callback.onFailure(exception);
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    private Trace startTrace(String code) {
        Trace t = new Trace(kit.getIdentifier() + StringDecoder.decodeString("") + code, TRACE_NAME);
        t.start();
        return t;
    }
}
