/*
 * Drops one key from the adapter's uploadStatus map and rebinds; as a Runnable it can be posted to
 * run later.
 */
package com.eltevio.dgc.adapter;

class RemoveKeyRunnable implements Runnable {
    final PicSelectAdapter adapter;
    final String key;

    RemoveKeyRunnable(PicSelectAdapter adapter, String key) {
        this.adapter = adapter;
        this.key = key;
    }

    @Override
    public void run() {
        this.adapter.uploadStatus.remove(this.key);
        this.adapter.notifyDataSetChanged();
    }
}
