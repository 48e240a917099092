/*
 * Displays a fixed service agreement of fourteen sections as a list, with a back button that
 * closes the screen. onCreate sets the layout and then calls initview. findviewWithId binds the
 * two views, and initListener and initdata dereference those fields, so binding has to come first.
 * initdata fills the shared alldata list and attaches an Adapter, which reads that list by
 * position to build each row from a ShowData heading and body.
 */
package com.zenlara.aiyusan.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class AgreementActivity extends BaseActivity {

    /**
     * Bound in findviewWithId and null until then, so initListener must not run before binding or
     * setOnClickListener throws a NullPointerException.
     */
    ImageView back;

    /**
     * Holds one row per agreement section and receives its adapter at the end of initdata.
     */
    NoScrollListView act_agreement_list;
    /**
     * Sections in display order. The adapter reads this list directly rather than a copy. initdata
     * only appends, so calling it a second time would add the same fourteen entries again, giving
     * 28 rows.
     */
    List<ShowData> alldata = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class onCreate runs before any layout or view work in this screen.
        super.onCreate(savedInstanceState);
        // The layout has to be set before initview, because findViewById searches the current
        // content view and returns null if none is set.
        setContentView(R.layout.act_agreement);
        initview();
    }

    /**
     * This activity is the click listener only for the back button, which is registered in
     * initListener. Any other view id falls through the switch and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Closes this screen, so the user returns to whatever activity is below it on the
                // back stack.
                finish();
                break;
        }
    }


    @Override
    public void findviewWithId() {
        // Both casts assume the layout declares these ids with exactly these view types; a
        // mismatch fails here with a ClassCastException.
        back = (ImageView) findViewById(R.id.back);
        act_agreement_list = (NoScrollListView) findViewById(R.id.act_agreement_list);
    }

    @Override
    public void initListener() {
        // Passing this sends the button's clicks to onClick above.
        back.setOnClickListener(this);
    }

    /**
     * Builds fourteen ShowData sections. Each has a numbered heading in content1 and a body in
     * content2, where each clause starts with a tab and clauses are joined by newlines so they
     * render on separate lines. The sections are then appended in order and a new Adapter is
     * attached. act_agreement_list must already be bound.
     */
    @Override
    public void initdata() {
        // Section 1. Each following showDataN object holds section N+1, up to showData13 for
        // section 14.
        ShowData showData = new ShowData();
        showData.content1 = "1. 特别提示";
        showData.content2 = "	1.1 本《爱与伞租赁服务协议》（以下简称《协议》）是服务使用人（以下简称“用户”）与示例网络技术集团（以下简称“本公司”或者“我们”）之间关于用户下载、安装、使用“爱与伞”软件（包括但不限于PC版及移动电话、PDA版等各种无线手持终端版本的“爱与伞”软件），注册、使用、管理爱与伞帐号，以及使用本公司提供的相关服务所订立的协议。\n" +
                "	1.2 “爱与伞”软件由示例网络技术集团研发，并同意按照本协议的规定及其不时发布的操作规则提供基于互联网以及移动网的相关服务（包括雨伞租用软件的网络服务和雨伞使用服务，以下也称“本服务”或“爱与伞服务”）。为获得本服务，用户应认真阅读、充分理解本《协议》中各条款，特别涉及免除或者限制本公司责任的免责条款，对用户的权利限制的条款、约定争议解决方式、司法管辖、法律适用的条款。请您审慎阅读，一经点击“开始”按键，即表示同意接受本《协议》；如您不接受本《协议》的部分或全部内容，请您不要点击“开始”按键。（无民事行为能力人谢绝使用本服务、限制民事行为能力人应在法定监护人监护下阅读、理解及使用本服务）。除非您接受本《协议》所有条款，否则您无权下载、安装或使用本软件及其相关服务。您的下载、安装、使用、帐号获取和登录等行为将视为对本《协议》的接受，并同意接受本《协议》各项条款的约束。\n" +
                "	1.3 用户注册成功后，本公司将给予每个用户一个用户帐号，该帐号归本公司所有，用户完成申请注册手续后，获得帐号的使用权。帐号使用权仅属于初始申请注册人，禁止赠与、借用、租用、转让或售卖。用户承担帐号与密码的保管责任，并就其帐号及密码项下之一切活动负全部责任。";

        ShowData showData1 = new ShowData();
        showData1.content1 = "2. 知识产权声明";
        showData1.content2 = "	2.1 本“爱与伞”软件和产品是由本公司开发。“爱与伞”软件和产品的一切版权、商标权、专利权、商业秘密等知识产权，以及相关的所有信息内容，包括但不限于：文字表述及其组合、图标、图饰、图表、色彩、界面设计、版面框架、有关数据、印刷材料、或电子文档等均受中华人民共和国著作权法、商标法、专利法、反不正当竞争法和相应的国际条约以及其他知识产权法律法规的保护，除涉及第三方授权的软件或技术外，本公司享有上述知识产权。\n" +
                "	2.2 未经本公司书面同意，用户不得为任何营利性或非营利性的目的自行实施、利用、转让或许可任何三方实施、利用、转让上述知识产权，本公司保留追究上述未经许可行为的权利。";

        ShowData showData2 = new ShowData();
        showData2.content1 = "3. 授权范围";
        showData2.content2 = "	3.1 用户可以为非商业目的在单一台终端设备上安装、使用、显示、运行“爱与伞”软件。用户不得为商业运营目的安装、使用、运行“爱与伞”软件，不可以对本软件或者本软件运行过程中释放到任何计算机终端内存中的数据及本软件运行过程中客户端与服务器端的交互数据进行复制、更改、修改、挂接运行或创作任何衍生作品，形式包括但不限于使用插件、外挂或非经授权的第三方工具/服务接入本软件和相关系统。\n" +
                "	3.2 用户不得未经本公司书面许可，将“爱与伞”软件安装在未经本公司明示许可的其他终端设备上，包括但不限于机顶盒、无线上网机、游戏机、电视机等。\n" +
                "	3.3 保留权利：未明示授权的其他一切权利仍归本公司所有，用户使用其他权利时须另外取得本公司的书面同意。";

        ShowData showData3 = new ShowData();
        showData3.content1 = "4. 服务内容";
        showData3.content2 = "	4.1 公司为约束用户使用行为，防止恶意破坏“爱与伞”产品，用户须具备相应的消费购买能力且账户余额满足公司要求，成为公司诚信认证用户后方能使用雨伞服务。\n" +
                "	4.2“爱与伞”服务的具体内容由本公司根据实际情况提供，主要包括用户的注册登录、搜寻雨伞、开锁借伞、还伞锁伞、评价及举报投诉、查询及分享用伞记录等。\n" +
                "	4.3“爱与伞”提供的部分服务为收费的服务，用户使用收费服务需要向本公司支付一定的费用。对于收费的服务，我们会尽量在用户使用之前给予用户明确的提示，只有用户根据提示确认其愿意支付相关费用，用户才能使用该等收费服务。如用户拒绝支付相关费用，则本公司有权不向用户提供该等收费服务。\n" +
                "	4.4 用户理解，本公司仅提供相关的本服务，除此之外与相关网络服务有关的设备（如个人电脑、手机、其他与接入互联网或移动网有关的装置）及第三方收取的相关费用（如为接入互联网而支付的电话费及上网费、为使用移动网而支付的手机费）均应由用户自行负担。";

        ShowData showData4 = new ShowData();
        showData4.content1 = "5. 服务变更，中断或终止";
        showData4.content2 = "	5.1 鉴于本服务的特殊性，用户同意本公司有权随时变更、中断或终止部分或全部的本服务（包括收费服务及免费服务）。如变更、中断或终止的本服务属于免费服务，本公司无需通知用户，也无需对任何用户或任何第三方承担任何责任；如变更、中断或终止的网络服务属于收费服务，本公司应当在变更、中断或终止之前事先通知用户，并应向受影响的用户提供等值的替代性的收费服务，如用户不愿意接受替代性的收费服务，就该用户已经向本公司支付的服务费，本公司应当按照该用户实际使用相应收费服务的情况扣除相应服务费之后将剩余的服务费退还给该用户。\n" +
                "	5.2 用户理解，本公司需要定期或不定期地对提供本服务的平台（如互联网网站、移动网络等）或相关的设备进行检修或者维护，如因此类情况而造成收费服务在合理时间内的中断，本公司无需为此承担任何责任，且除特殊情况外应当事先进行通告。\n" +
                "	5.3 如发生下列任何一种情形，本公司有权随时中断或终止向用户提供本协议项下的服务【包括但不限于收费及免费的本服务（其中包括基于广告商业模式的免费服务）】而无需对用户或任何第三方承担任何责任:\n" +
                "	5.3.1 用户提供的个人资料的真实性、完整性、准确性、合法性、有效性存在问题；\n" +
                "	5.3.2 用户违反本协议中规定的使用规则；\n" +
                "	5.3.3 用户在使用收费服务时未按规定向本公司支付相应的服务费。\n" +
                "	5.4 如用户注册的免费服务的帐号在任何连续90日内未实际使用，或者用户注册的收费服务的帐号在其订购的收费服务的服务期满之后连续180日内未实际使用，则本公司有权删除该帐号并停止为该用户提供相关的本服务。在执行账号删除之前，本公司会向该用户发送通知。\n" +
                "	5.5 用户注册的免费帐号昵称和姓名如存在违反法律法规或国家政策要求，或侵犯任何第三方合法权益的情况，本公司有权禁止用户继续使用该帐号、昵称。";

        ShowData showData5 = new ShowData();
        showData5.content1 = "6. 使用规则";
        showData5.content2 = "	6.1 用户在申请使用“爱与伞”服务时，必须向本公司提供准确、真实的个人相关资料，且需要通过本公司的认证后方能开始使用软件。如个人资料有任何变动，必须及时更新。更新过程中，本公司有权暂停该用户的使用权，经过本公司对更新信息的再次认证后方能继续使用软件。\n" +
                "	6.2 用户不应将其帐号、密码转让或出借予他人使用。如用户发现其帐号遭他人非法使用，应立即通知本公司。因黑客行为或用户的保管疏忽导致帐号、密码遭他人非法使用的，本公司不承担任何责任。\n" +
                "	6.3 用户同意本公司有权在提供本服务过程中以各种方式投放各种商业性广告或其他任何类型的商业信息，并且，用户同意接受本公司通过电子邮件或其他方式向用户发送商品促销或其他相关商业信息。\n" +
                "	6.4 用户在使用“爱与伞”服务过程中，必须遵循以下原则：\n" +
                "	6.4.1 遵守中国有关的法律和法规；\n" +
                "	6.4.2 遵守所有与本服务有关的网络协议、规定和程序；\n" +
                "	6.4.3 不得为任何非法目的而使用本服务系统；\n" +
                "	6.4.4 不得以任何形式使用“爱与伞”服务侵犯本公司的商业利益，包括但不限于发布违法的商业或非商业广告；\n" +
                "	6.4.5 不得利用“爱与伞”服务系统进行任何可能对互联网或移动网正常运转造成不利影响的行为；\n" +
                "	6.4.6 不得利用本产品提供的服务上传、发布、展示或传播任何虚假的、骚扰性的、中伤他人的、辱骂性的、恐吓性的、欺诈性的、庸俗淫秽的、或者其他任何违反公序良俗或非法的信息、广告、活动;如有违反相关法律规定的行为，用户需承担相应的法律和经济责任；\n" +
                "	6.4.7 不得利用“爱与伞”服务系统进行任何不利于本公司的行为；\n" +
                "	6.4.8 不得为任何非法目的而使用本服务系统；\n" +
                "	6.4.9 未经本公司同意，不论“爱与伞”产品处于上锁或开锁状态，用户不得以除正常使用外的任何其他方式将雨伞或其任何部件转移至任何地区。\n" +
                "	6.4.10 本公司针对某些特定的“爱与伞”服务的使用行为通过各种方式（包括但不限于网页公告、电子邮件、短信提醒等）作出的任何声明、通知、警示等内容视为本协议的一部分，用户如使用本服务，视为用户同意该等声明、通知、警示的内容，如用户不同意该等声明、通知或警示，应当立即停止使用本服务。";

        ShowData showData6 = new ShowData();
        showData6.content1 = "7. “爱与伞”服务使用及管理规定";
        showData6.content2 = "	7.1 用户应保证向本公司提供的所有注册资料是真实、完整、准确、合法、有效的。\n" +
                "	7.2 用户应为身体健康人士，用户如患有包括但不限于突发性疾病的如癫痫、心脏病、高血压、暂时性眩晕、视力障碍、听觉障碍、残疾等各种疾病的，不得使用本服务，否则由此引起的一切责任和后果均由用户自行承担。\n" +
                "	7.3 本公司拥有“爱与伞”雨伞的所有权或使用权、以及许可用户使用该雨伞的权利，并负责该雨伞的日常投放、保养、维修。同时，“爱与伞”服务系统的所有权及一切知识产权归本公司所有。\n" +
                "	7.4	7.3的规定并不表示本公司具有实时保障所有可供使用的雨伞均处于无故障状态的义务，用户在实际借用雨伞前仍应尽到充分的注意及检查义务，确认雨伞各部件的完整有效，熟悉产品的性能和使用流程。\n" +
                "	7.5 用户所预订并借用的雨伞仅限该用户自己使用，严禁转租或转借于他人使用，如遇台风、暴雨、冰雪等特殊天气或危机等情况，用户应立即停止使用雨伞，并尽快在安全地带躲避确保安全，在使用爱与伞过程中造成的任何人身伤害或损失均由用户承担。\n" +
                "	7.6 用户应爱护雨伞，并合理、正常、安全地使用。如在用户使用期间因用户使用或保管不善（包括但不限于用户打开伞锁但未及时取伞）导致发生如雨伞遗失、被窃或毁坏及部分损坏等，用户须向本公司赔偿雨伞损失。\n" +
                "	7.7 用户还伞时应确认雨伞锁已切实可靠地锁定、且还伞手续已成功。若出现伞锁故障导致无法上锁的情况，用户需第一时间拨打客服电话或者通过微信“爱与伞服务号”联系本公司，以便本公司及时采取措施保证雨伞安全并处理故障，若雨伞由于伞锁故障导致未锁定、还伞未成功且用户因单方面原因未及时与本公司取得联络而造成雨伞失窃、损坏、并未停止计时计费的，本公司有权向您索赔费用。\n" +
                "	7.8 用户不得利用本服务从事违法活动，不得恶意损坏、故意涂污、擅自拆解雨伞及其相关设施，否则因此造成的损失及责任由用户承担。\n" +
                "	7.9 本公司有权依据包括但不限于本公司认为的合理的理由、风险控制或不可抗力等因素，在未经提前通知的情形下，随时暂停或终止用户使用本服务，并不承担任何赔偿责任。";

        ShowData showData7 = new ShowData();
        showData7.content1 = "8. 隐私保护";
        showData7.content2 = "	8.1 保护用户隐私是本公司的一项基本政策，本公司保证不对外公开或向第三方提供单个用户的注册资料及用户在使用本服务时存储在“爱与伞”系统中的非公开内容，但下列情况除外：\n" +
                "	8.1.1 事先获得用户的明确同意；\n" +
                "	8.1.2 根据有关的法律法规要求；\n" +
                "	8.1.3 按照相关政府主管部门的要求；\n" +
                "	8.1.4 为维护社会公众的利益；\n" +
                "	8.1.5 为维护本公司的合法权益。\n" +
                "	8.2 “爱与伞”可能会与第三方合作向用户提供相关的服务，在此情况下，如该第三方同意承担与本公司同等的保护用户隐私的责任，则本公司有权将用户的注册资料等提供给该第三方。\n" +
                "	8.3 在不透露单个用户隐私资料的前提下，本公司有权对整个用户数据库进行分析并对用户数据库进行商业上的利用，且用户同意并接受我公司不定时的更新隐私政策，如用户不接受更新后的隐私政策，则应立即停止使用本服务。";

        ShowData showData8 = new ShowData();
        showData8.content1 = "9. 免责声明";
        showData8.content2 = "	9.1 用户明确同意其使用本服务所存在的风险将完全由其自己承担；因其使用本服务而产生的一切后果也由其自己承担，除本协议另有约定外，本公司对用户不承担任何责任。\n" +
                "	9.2 本公司对本服务不作任何类型的担保，包括但不限于本服务的及时性、安全性、准确性，对在任何情况下因使用或不能使用本服务所产生的直接、间接、偶然、特殊及后续的损害及风险，本公司不承担任何责任。\n" +
                "	9.3 对于不可抗力、计算机病毒、黑客攻击、系统不稳定、用户所在位置、用户关机以及其他任何网络、技术、通信线路等原因造成的服务中断或不能满足用户要求的风险，由用户自行承担，本公司不承担任何责任。\n" +
                "	9.4 用户同意，对于本公司向用户提供的下列产品或者服务的质量缺陷本身及其引发的任何损失，本公司无需承担任何责任：\n" +
                "	9.4.1 本公司向用户免费提供的各项服务；\n" +
                "	9.4.2 本公司向用户赠送的任何产品或者服务；\n" +
                "	9.4.3 本公司向用户推送的任何广告、资讯、活动的内容由用户自行甄别认可；\n" +
                "	9.4.4 本公司向收费网络服务用户附赠的各种产品或者服务；";

        ShowData showData9 = new ShowData();
        showData9.content1 = "10. 违约赔偿";
        showData9.content2 = "	10.1 如因本公司违反有关法律、法规或本协议项下的任何条款而给用户造成损失，本公司同意承担由此造成的损害赔偿责任。\n" +
                "	10.2 用户同意保障和维护本公司及其他用户的利益，如因用户违反有关法律、法规或本协议项下的任何条款而给本公司或任何其他第三人造成损失，用户同意承担由此造成的损害赔偿责任，包括但不限于返还押金并赔偿所有直接和间接损失。";

        ShowData showData10 = new ShowData();
        showData10.content1 = "11. 协议修改";
        showData10.content2 = "	11.1 本公司有权随时修改本协议的任何条款，一旦本协议的内容发生变动，本公司将会直接在本公司网站上公布修改之后的协议内容，该公布行为视为本公司已经通知用户修改内容。同时本公司也可通过其他适当方式向用户提示修改内容。\n" +
                "	11.2 如果不同意本公司对本协议相关条款所做的修改，用户应当停止使用本服务。如果用户继续使用本服务，则视为用户同意并接受本公司对本协议相关条款所做的修改。";

        ShowData showData11 = new ShowData();
        showData11.content1 = "12. 通知送达";
        showData11.content2 = "	12.1 本协议项下本公司对于用户所有的通知均可通过网页公告、软件内公告、电子邮件、手机短信或常规的信件传送等方式进行；该等通知于发送之日视为已送达收件人。\n" +
                "	12.2 用户对于本公司的通知应当通过本公司对外正式公布的通信地址、传真号码、电子邮件地址等联系信息进行送达。该等通知以本公司实际收到日为送达日。";

        ShowData showData12 = new ShowData();
        showData12.content1 = "13. 法律管辖";
        showData12.content2 = "	13.1 本协议的订立、执行和解释及争议的解决均应适用中国法律并受中国法院管辖。\n" +
                "	13.2 如双方就本协议内容或其执行发生任何争议，双方应尽量友好协商解决；协商不成时，任何一方均可向本公司所在地的人民法院提起诉讼。";

        ShowData showData13 = new ShowData();
        showData13.content1 = "14. 其他规定";
        showData13.content2 = "	14.1 如本协议中的任何条款无论因何种原因完全或部分无效或不具有执行力，本协议的其余条款仍应有效并且有约束力。\n" +
                "	14.2 本协议中的标题仅为方便而设，在解释本协议时不应受该标题的限制。";

        // The order of these adds sets the on-screen order, from section 1 at the top to section
        // 14 at the bottom.
        alldata.add(showData);
        alldata.add(showData1);
        alldata.add(showData2);
        alldata.add(showData3);
        alldata.add(showData4);
        alldata.add(showData5);
        alldata.add(showData6);
        alldata.add(showData7);
        alldata.add(showData8);
        alldata.add(showData9);
        alldata.add(showData10);
        alldata.add(showData11);
        alldata.add(showData12);
        alldata.add(showData13);

        // The adapter is attached only after all fourteen sections are in alldata, so the list's
        // first layout pass already counts 14 rows.
        Adapter adapter = new Adapter();
        act_agreement_list.setAdapter(adapter);
    }

    /**
     * A non-static inner class, so it can read the activity's alldata and use
     * AgreementActivity.this as the Context for inflation.
     */
    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count equals the list size: 0 before initdata adds anything, 14 after.
            return alldata.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the ShowData at that index. An index outside 0 to size minus 1 throws
            // IndexOutOfBoundsException from the list.
            return alldata.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, 0, whatever its position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null){
                holder = new ViewHolder();
                // The row is inflated with no parent, using this activity as the inflater's
                // Context.
                convertView = LayoutInflater.from(AgreementActivity.this).inflate(R.layout.item_agreement, null);

                holder.item_agreement_tv1 = (TextView) convertView.findViewById(R.id.item_agreement_tv1);
                holder.item_agreement_tv2 = (TextView) convertView.findViewById(R.id.item_agreement_tv2);
                // Storing the holder in the tag lets later calls skip findViewById for this row
                // view.
                convertView.setTag(holder);
            }else {
                // The cast holds because every view this adapter creates gets a ViewHolder tag in
                // the branch above.
                holder = (ViewHolder) convertView.getTag();
            }

            // The text is set on every call, not only after inflation, because a recycled view
            // still shows the section it last displayed. For example, a view first used for
            // position 0 and reused for position 5 must be given section 6's heading and body
            // here.
            holder.item_agreement_tv1.setText(alldata.get(position).content1);
            holder.item_agreement_tv2.setText(alldata.get(position).content2);

            return convertView;
        }

        /**
         * Caches the heading and body TextViews of one inflated row, so binding a reused row
         * avoids repeated view lookups.
         */
        class ViewHolder{

            TextView item_agreement_tv1,item_agreement_tv2;
        }
    }

    /**
     * One agreement section: content1 is the numbered title line, such as the one starting with
     * "1.", and content2 is its multi-line clause text.
     */
    class ShowData{

        String content1;
        String content2;
    }
}
