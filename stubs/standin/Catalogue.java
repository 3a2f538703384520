package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in server's catalogue, read from stubs/data/catalogue.json: accounts, live categories,
 * live streams, EPG programmes, VOD categories and movies, series categories and series (with their
 * seasons and episodes). Keys are snake_case (exp_date, stream_id, ...); keys not known here are
 * ignored, so they can be added beside these.
 */
class Catalogue {
    static class Account {
        String username;
        String password;
        /** "Active", "Expired" or "Banned". */
        String status;
        /** Epoch seconds, null for no expiry. */
        Long expDate;
        boolean isTrial;
        int maxConnections;
        /** Epoch seconds. */
        long createdAt;

        /** The status the account has at nowSeconds: "Expired" once exp_date is past. */
        String statusAt(long nowSeconds) {
            return expDate != null && expDate <= nowSeconds ? "Expired" : status;
        }

        boolean isActiveAt(long nowSeconds) {
            return "Active".equals(statusAt(nowSeconds));
        }
    }

    static class Category {
        String categoryId;
        String categoryName;
        /** 0 for a top-level category. */
        int parentId;
    }

    static class Stream {
        int streamId;
        String name;
        String streamIcon;
        /** Empty or null when the channel has no guide. */
        String epgChannelId;
        String categoryId;
        int tvArchive;
        /** Days of archive kept; 0 without archive. */
        int tvArchiveDuration;
        /** Epoch seconds. */
        long added;
        /** "created_live" for a 24/7 channel; live when absent. */
        String streamType;
    }

    /** A VOD movie. */
    static class Movie {
        int streamId;
        String name;
        String streamIcon;
        /** Out of 10, as text ("7.1"). */
        String rating;
        /** Epoch seconds. */
        long added;
        String categoryId;
        /** "mp4", "mkv", ... */
        String containerExtension;
        String plot;
        String cast;
        String director;
        String genre;
        /** yyyy-MM-dd. */
        String releasedate;
        int durationSecs;
        /** A YouTube video id, or empty. */
        String youtubeTrailer;
        List<String> backdropPath = new ArrayList<>();
        /** The movie-details service's id, or null. */
        String tmdbId;
    }

    static class Series {
        int seriesId;
        String name;
        String cover;
        String plot;
        String cast;
        String director;
        String genre;
        /** yyyy-MM-dd. */
        String releaseDate;
        /** Epoch seconds. */
        long lastModified;
        /** Out of 10, as text ("8.0"). */
        String rating;
        List<String> backdropPath = new ArrayList<>();
        String youtubeTrailer;
        /** Minutes. */
        int episodeRunTime;
        String categoryId;
        List<Season> seasons = new ArrayList<>();
    }

    static class Season {
        int seasonNumber;
        /** Null for "Season N". */
        String name;
        /** yyyy-MM-dd, or null. */
        String airDate;
        String overview;
        List<Episode> episodes = new ArrayList<>();
    }

    static class Episode {
        int id;
        int episodeNum;
        String title;
        String plot;
        int durationSecs;
        String containerExtension;
    }

    /** A guide entry; start and stop are minutes from the current hour, so the guide always covers now. */
    static class Programme {
        String epgChannelId;
        String title;
        String description;
        int startOffsetMin;
        int stopOffsetMin;
    }

    List<Account> accounts = new ArrayList<>();
    List<Category> liveCategories = new ArrayList<>();
    List<Stream> liveStreams = new ArrayList<>();
    List<Programme> epg = new ArrayList<>();
    List<Category> vodCategories = new ArrayList<>();
    List<Movie> vodStreams = new ArrayList<>();
    List<Category> seriesCategories = new ArrayList<>();
    List<Series> series = new ArrayList<>();

    Account account(String username, String password) {
        for (Account account : accounts) {
            if (account.username.equals(username) && account.password.equals(password)) {
                return account;
            }
        }
        return null;
    }

    /** The account whose username + "-" + password is userDashPass (the maxx-{user}-{pass} form). */
    Account accountByUserDashPass(String userDashPass) {
        for (Account account : accounts) {
            if ((account.username + "-" + account.password).equals(userDashPass)) {
                return account;
            }
        }
        return null;
    }

    String categoryName(String categoryId) {
        for (Category category : liveCategories) {
            if (category.categoryId.equals(categoryId)) {
                return category.categoryName;
            }
        }
        return "";
    }

    Stream liveStream(String streamId) {
        for (Stream stream : liveStreams) {
            if (String.valueOf(stream.streamId).equals(streamId)) {
                return stream;
            }
        }
        return null;
    }

    Movie movie(String streamId) {
        for (Movie movie : vodStreams) {
            if (String.valueOf(movie.streamId).equals(streamId)) {
                return movie;
            }
        }
        return null;
    }

    Series series(String seriesId) {
        for (Series one : series) {
            if (String.valueOf(one.seriesId).equals(seriesId)) {
                return one;
            }
        }
        return null;
    }

    /** The episode with this id in any series. */
    Episode episode(String episodeId) {
        for (Series one : series) {
            for (Season season : one.seasons) {
                for (Episode episode : season.episodes) {
                    if (String.valueOf(episode.id).equals(episodeId)) {
                        return episode;
                    }
                }
            }
        }
        return null;
    }
}
