/*
 * Parses a moment feed response: an ok string and a list of result entries. Each result is a video
 * post with its author, like state, time and view count, plus uploading, progress and err fields
 * that have setters. Nested classes form a tree: result holds a user and a video, video holds a
 * cover, and user holds a photo. Every one of these nested classes implements Serializable, so a
 * whole result can go through Java serialization; result also extends RCallback.
 */
package com.zalrorel.winkchat.model.beans;

import com.zalrorel.winkchat.utils.StringUtil;

import java.io.Serializable;
import java.util.List;

public class Moment extends RCallback {
    /**
     * ok is kept as a String here, not a boolean as in IntCall.
     */
    private String ok;
    /**
     * Stays null until set; nothing here creates the list.
     */
    private List<result> result;

    public String getOk() {
        return ok;
    }

    public List<result> getResult() {
        return result;
    }

    public void setResult(List<result> result) {
        this.result = result;
    }

    /**
     * One moment entry. Java serialization needs every reachable field type to be serializable,
     * which is why user, video, cover and photo all implement Serializable.
     */
    public static class result extends RCallback implements Serializable {
        private user user;
        private video video;
        private String id;
        /**
         * likes is held as a String, so any count arithmetic must parse it first.
         */
        private String likes;
        private boolean liked;
        private String time;
        private boolean uploading;
        /**
         * progress is a plain int with a setter; nothing here ties it to a range or to the
         * uploading flag.
         */
        private int progress;
        private int views;
        private String err;

        public String getErr() {
            return err;
        }

        public void setErr(String err) {
            this.err = err;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setUser(user user) {
            this.user = user;
        }

        public void setLiked(boolean liked) {
            this.liked = liked;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public boolean isUploading() {
            return uploading;
        }

        public void setUploading(boolean uploading) {
            this.uploading = uploading;
        }

        public void setVideo(video video) {
            this.video = video;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public int getViews() {
            return views;
        }

        public void setViews(int views) {
            this.views = views;
        }

        public String getId() {
            return id;
        }

        public user getUser() {
            return user;
        }

        public video getVideo() {
            return video;
        }

        public String getLikes() {
            return likes;
        }

        public void setLikes(String likes) {
            this.likes = likes;
        }

        public boolean isLiked() {
            return liked;
        }

        /**
         * setLiked and setIsLiked both write the same liked field, so either can be used.
         */
        public void setIsLiked(boolean isliked) {
            this.liked = isliked;
        }

        public String getTime() {
            return time;
        }

        /**
         * Video of a moment: id, url, duration as a String, a cover image and a hash. Only the
         * cover has a setter.
         */
        public static class video implements Serializable {
            private String id;
            private String url;
            private cover cover;
            private String duration;
            /**
             * 上传时的本地文件哈希值，用在可能发生的修改视频信息中
             */
            private String hash;

            public void setCover(cover cover) {
                this.cover = cover;
            }

            public String getId() {
                return id;
            }

            public String getUrl() {
                return url;
            }

            public cover getCover() {
                return cover;
            }

            public String getDuration() {
                return duration;
            }

            public String getHash() {
                return hash;
            }

            /**
             * Cover image of the video with small and big URLs; big_url is the only field here
             * with a setter.
             */
            public static class cover implements Serializable {
                private String id;
                private String small_url;
                private String big_url;
                private String hash;

                public void setBig_url(String big_url) {
                    this.big_url = big_url;
                }

                public String getId() {
                    return id;
                }

                public String getSmall_url() {
                    return small_url;
                }

                public String getBig_url() {
                    return big_url;
                }

                public String getHash() {
                    return hash;
                }
            }
        }

        /**
         * Author of a moment. Most fields are private with accessors, while follow_state and
         * is_official are public and written directly.
         */
        public static class user implements Serializable {
            private String id;
            private String name;
            private String birthday;
            private int gender;
            private int age;
            private int height;
            private int weight;
            private boolean vip;
            private photo photo;
            private String cc;
            private boolean online;
            public int follow_state;
            public boolean is_official = false;

            public String getId() {
                return id;
            }

            /**
             * Delegates with a limit of 0, which returns the name uncut.
             */
            public String getName() {
                return getName(0);
            }

            /**
             * A limit of 0 returns name as stored, null included. Otherwise StringUtil.getLength
             * measures the name, and only when that exceeds the limit does StringUtil.sub cut it.
             * With limit 10, a measured length of 14 returns sub(name, 10), and a length of 8
             * returns the name unchanged.
             */
            public String getName(int bytes) {
                if (bytes == 0) {
                    return name;
                } else if (StringUtil.getLength(this.name) > bytes) {
                    return StringUtil.sub(this.name, bytes);
                }
                return name;
            }

            public String getBirthday() {
                // Never returns null: a missing birthday becomes an empty string.
                return birthday == null ? "" : birthday;
            }

            public void setBirthday(String birthday) {
                this.birthday = birthday;
            }

            public int getGender() {
                return gender;
            }

            public void setGender(int gender) {
                this.gender = gender;
            }

            public int getAge() {
                return age;
            }

            public void setAge(int age) {
                this.age = age;
            }

            public int getHeight() {
                return height;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public int getWeight() {
                return weight;
            }

            public void setWeight(int weight) {
                this.weight = weight;
            }

            public boolean isVip() {
                return vip;
            }

            public void setVip(boolean vip) {
                this.vip = vip;
            }

            public photo getPhoto() {
                return photo;
            }

            public String getCc() {
                return cc;
            }

            public boolean isOnline() {
                return online;
            }

            /**
             * Author photo with id, small and big URLs and a hash; it has getters only.
             */
            public static class photo implements Serializable {
                private String id;
                private String small_url;
                private String big_url;
                private String hash;

                public String getId() {
                    return id;
                }

                public String getSmall_url() {
                    return small_url;
                }

                public String getBig_url() {
                    return big_url;
                }

                public String getHash() {
                    return hash;
                }
            }
        }
    }
}
