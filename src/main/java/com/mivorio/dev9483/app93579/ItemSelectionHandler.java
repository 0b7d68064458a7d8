package com.mivorio.dev9483.app93579;

final class ItemSelectionHandler implements InfoResultListener
{
    final AudioService service;

    ItemSelectionHandler(AudioService s)
    {
        service = s;
    }

    @Override
    public void onItemSelected(InfoResult item)
    {
        // Null and the shared empty result leave the current item unchanged, and onInfoFinished
        // still runs in every case.
        if (item != null && item != InfoResult.empty())
        {
            AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
            builder.uri = item.getUri();
            service.currentItem = builder.build();
            service.updateNowPlaying(service.buildNowPlaying());
            service.notifyItemChanged();
        }

        service.onInfoFinished();
    }
}
