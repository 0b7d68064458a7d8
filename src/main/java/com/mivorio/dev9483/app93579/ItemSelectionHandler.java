/*
 * Metadata callback for AudioService: for a non-null, non-empty result it copies the current item
 * with the loaded URI, publishes it as now-playing and notifies listeners; onInfoFinished runs in
 * every case.
 */
package com.mivorio.dev9483.app93579;

final class ItemSelectionHandler implements MetadataCallback
{
    final AudioService service;

    ItemSelectionHandler(AudioService service)
    {
        this.service = service;
    }

    @Override
    public void onMetadataLoaded(MetadataInfo item)
    {
        if (item != null && item != MetadataInfo.empty())
        {
            AudioItemBuilder builder = service.currentItem != null ? new AudioItemBuilder(service.currentItem) : new AudioItemBuilder();
            builder.uri = item.getUri();
            service.currentItem = builder.build();
            service.updateNowPlaying(service.buildNowPlaying());
            service.notifyItemChanged();
        }

        service.onInfoFinished();
    }
}
