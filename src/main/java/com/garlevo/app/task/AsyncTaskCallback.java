package com.garlevo.app.task;

/**
 * AsyncTask 回调接口
 */
public interface AsyncTaskCallback<TResult> {

    /**
     * 任务正在后台运行（非UI线程）
     */
    TResult doInBackground();

    /**
     * 任务执行完成 （ UI 线程）
     *
     * @param result 后台任务的返回结果
     */
    void onFinish(TResult result);

    /**
     * 任务执行异常 （ UI 线程）
     * @param e {@link Exception}
     */
    void onFailure(Exception e);
}
