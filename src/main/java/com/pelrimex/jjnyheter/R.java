package com.pelrimex.jjnyheter;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bottomshade=0x7f020000;
        public static final int close=0x7f020001;
        public static final int commenthead=0x7f020002;
        public static final int commentheaderseparator=0x7f020003;
        public static final int commentlogin=0x7f020004;
        public static final int commentsblocks=0x7f020005;
        public static final int commentsbox=0x7f020006;
        public static final int commentsbutton=0x7f020007;
        public static final int commentseparator=0x7f020008;
        public static final int emptybutton=0x7f020009;
        public static final int facebook_icon=0x7f02000a;
        public static final int ic_menu_refresh=0x7f02000b;
        public static final int icon=0x7f02000c;
        public static final int info=0x7f02000d;
        public static final int listbackground=0x7f02000e;
        public static final int listentrydatetime=0x7f02000f;
        public static final int listentryright=0x7f020010;
        public static final int loginbutton=0x7f020011;
        public static final int logoutbutton=0x7f020012;
        public static final int newsbackground=0x7f020013;
        public static final int newsheaderleft=0x7f020014;
        public static final int newsheaderseparator=0x7f020015;
        public static final int share_button=0x7f020016;
        public static final int sharebutton=0x7f020017;
        public static final int sharebuttonselected=0x7f020018;
        public static final int splash=0x7f020019;
        public static final int toplogo=0x7f02001a;
        public static final int topshade=0x7f02001b;
    }
    public static final class id {
        public static final int FrameLayout1=0x7f080012;
        public static final int ImageView1=0x7f08002d;
        public static final int commentBoxLayout=0x7f080025;
        public static final int commentSignature=0x7f080004;
        public static final int commentText=0x7f080007;
        public static final int commentTitle=0x7f080002;
        public static final int commentsBlockLayout=0x7f080009;
        public static final int commentsButton=0x7f080027;
        public static final int commentsLabel=0x7f080026;
        public static final int contentEditText=0x7f08000c;
        public static final int contentScroller=0x7f08001c;
        public static final int frameLayout1=0x7f080010;
        public static final int headerBar=0x7f080020;
        public static final int headerBarLayout=0x7f08001f;
        public static final int headerBarSubLayout=0x7f080021;
        public static final int headerDate=0x7f080023;
        public static final int headerImageLayout=0x7f080022;
        public static final int headerTime=0x7f080024;
        public static final int headerTitle=0x7f08001e;
        public static final int imageView1=0x7f080005;
        public static final int imageView2=0x7f080006;
        public static final int imageView3=0x7f080013;
        public static final int imageView4=0x7f080015;
        public static final int infoButton=0x7f080017;
        public static final int infoView=0x7f080014;
        public static final int linearLayout1=0x7f080000;
        public static final int linearLayout2=0x7f080001;
        public static final int linearLayout3=0x7f080003;
        public static final int listEntryRightCommentsLabel=0x7f08002f;
        public static final int listEntryRightCommentsLayout=0x7f08002e;
        public static final int listEntryRightLayout=0x7f08002c;
        public static final int loginButton=0x7f08000d;
        public static final int logoutButton=0x7f080018;
        public static final int newsBackgroundView=0x7f08001b;
        public static final int newsView=0x7f080019;
        public static final int postCommentButton=0x7f080008;
        public static final int postnrEditText=0x7f08000f;
        public static final int prennrEditText=0x7f08000e;
        public static final int refreshButton=0x7f080016;
        public static final int refreshMenuItem=0x7f080030;
        public static final int rowDate=0x7f080029;
        public static final int rowTime=0x7f08002a;
        public static final int shareButton=0x7f080028;
        public static final int signatureEditText=0x7f08000b;
        public static final int textView1=0x7f080011;
        public static final int titleEditText=0x7f08000a;
        public static final int titleView=0x7f08002b;
        public static final int webView1=0x7f08001a;
        public static final int webView2=0x7f08001d;
    }
    public static final class layout {
        public static final int commentbubble=0x7f030000;
        public static final int commentinput=0x7f030001;
        public static final int commentlogin=0x7f030002;
        public static final int commentseparator=0x7f030003;
        public static final int info=0x7f030004;
        public static final int loadmorerow=0x7f030005;
        public static final int main=0x7f030006;
        public static final int news=0x7f030007;
        public static final int newsheader=0x7f030008;
        public static final int newsrow=0x7f030009;
        public static final int splash=0x7f03000a;
    }
    public static final class menu {
        public static final int mainmenu=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int clickForMoreText=0x7f060006;
        public static final int commentContentPlaceholder=0x7f060005;
        public static final int commentSignaturePlaceholder=0x7f060004;
        public static final int commentTitlePlaceholder=0x7f060003;
        public static final int commentsLabel=0x7f060001;
        public static final int commentsSeparatorLabel=0x7f060002;
        public static final int infoText=0x7f060007;
        public static final int loginPostnr=0x7f060009;
        public static final int loginPrennrPlaceholder=0x7f060008;
    }
    public static final class style {
        /**  Application themes */
        public static final int JJTheme=0x7f05000b;
        public static final int jjcommentsinput=0x7f05000a;
        public static final int jjcommentssignature=0x7f050008;
        public static final int jjcommentstext=0x7f050009;
        public static final int jjcommentstitle=0x7f050007;
        public static final int jjheadercomments=0x7f050006;
        public static final int jjheaderdate=0x7f050004;
        public static final int jjheadertime=0x7f050005;
        public static final int jjloadmoretitle=0x7f050003;
        public static final int jjmainstyle=0x7f050000;
        public static final int jjnewsrowstyle=0x7f050001;
        public static final int jjnewstitle=0x7f050002;
    }
    public static final class color {
        public static final int entry_normal_alternate=0x7f040002;
        public static final int entry_normal=0x7f040001;
        public static final int entry_selected=0x7f040000;
        public static final int entryrow=0x7f040003;
        public static final int entryrow_alternate=0x7f040004;
    }
}
