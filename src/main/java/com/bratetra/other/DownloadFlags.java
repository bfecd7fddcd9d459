package com.bratetra.other;

/**
 * DownloadStarter.downloading under the name DownloadReceiver uses.
 */
public class DownloadFlags extends DownloadStarter {
}
