/*
 * Builds an EpgItem from one of two REST payloads, a home-content entry or a programme-detail
 * response, copying the guide fields each one exposes. Both paths attach an empty JsonContainer,
 * so metadata lookups on the result find no DirectMetadataEpg and fall back to their defaults.
 */
package tv.cybedex.tucano.common.restservice.pojo.livetv.epg;

import utils.ListUtils;

import tv.cybedex.tucano.common.restservice.pojo.homecontent.Content;

public class EpgItemFactory {

    private EpgItemFactory(){

    }

    public static EpgItem extract(Content defaultContent) {
        // A null Content gives null. Synopsis, rating and universal id keep their defaults because
        // Content supplies none of them here.
        if(defaultContent == null)
            return null;

        EpgItem epgItem = new EpgItem();

        epgItem.setEndutc(defaultContent.getEpgEndUtc());
        epgItem.setStartutc(defaultContent.getEpgStartUtc());
        epgItem.setTitle(defaultContent.getEpgTitle());
        epgItem.setDuration(defaultContent.getEpgDuration());
        epgItem.setIdEpg(defaultContent.getIdEpg());
        epgItem.setGenre(defaultContent.getEpgGenre());
        epgItem.setIdChannel(defaultContent.getEpgIdChannel());
        epgItem.setDirectMetadata(new JsonContainer());

        return epgItem;
    }

    public static EpgItem extract(EPGDetailResponse epgDetailResponse) {
        // Any error in the response gives null before the result is read.
        if(epgDetailResponse.getError() != null)
            return null;

        EpgDetailResult epgDetailResult = epgDetailResponse.getDefaultResult();
        EpgDetailResult.EPGDetailResultProgram program = epgDetailResult.program;

        EpgItem epgItem = new EpgItem();

        epgItem.setEndutc(program.endUtc);
        epgItem.setStartutc(program.startUtc);
        epgItem.setSynopsis(program.synopsis);
        epgItem.setTitle(program.title);
        epgItem.setDuration(program.duration);
        epgItem.setRating(program.rating);
        epgItem.setIdEpg(program.idEvent);
        epgItem.setGenre(program.genre);
        // Only the first channel id is kept; an empty list leaves idChannel at 0.
        if(!ListUtils.isEmpty(program.idChannel)) {
            epgItem.setIdChannel(program.idChannel.get(0));
        }
        epgItem.setDirectMetadata(new JsonContainer());

        return epgItem;
    }
}
