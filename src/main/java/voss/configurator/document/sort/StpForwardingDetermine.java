/*
 * Orders the interface blocks of one switch by link direction and spanning-tree port state for a
 * MISTP instance. sort reads the per-port states once over Telnet from the node of the first
 * block, stores each block's state on the block, then sorts with this class as comparator. check
 * validates the group's instanceId argument and each block's interface name and link direction.
 */
package voss.configurator.document.sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import voss.configurator.autotelnet.TelnetPrompt;
import voss.configurator.devicestatus.Catalyst6500SpantreePortState;
import voss.configurator.devicestatus.Catalyst6500TelnetUtil;
import voss.configurator.document.CommandContextException;
import voss.configurator.document.DocumentException;
import voss.configurator.document.IpinfraDataStore;
import voss.configurator.document.LayerBlock;
import voss.configurator.document.LayerGroup;
import voss.configurator.document.NodeBlock;
import voss.configurator.server.NodeBlockContext;

public class StpForwardingDetermine implements LayerBlockSorter, Comparator<LayerBlock> {

    private static final long serialVersionUID = 1L;

    public List<LayerBlock> sort(List<LayerBlock> list, Map<String, String> arg, NodeBlockContext context) throws CommandContextException {
        // Works on a copy so the caller's list order is untouched; an empty list is returned as an
        // empty copy without any Telnet access.
        List<LayerBlock> sortList = new ArrayList<LayerBlock>(list);

        Catalyst6500TelnetUtil telnetUtil = new Catalyst6500TelnetUtil();
        List<Catalyst6500SpantreePortState> stateList;
        NodeBlock nodeBlock;
        try {
            // Port states are fetched only from the first block's node, so every block in the list
            // is looked up in that one device's state list.
            nodeBlock = sortList.get(0).getNodeBlock();
        } catch (IndexOutOfBoundsException e) {
            return sortList;
        }
        try {
            context.setCurrentNodeBlock(nodeBlock);
            TelnetPrompt prompt = context.getPrompt();
            stateList = telnetUtil.getSpantreePortStateListByMistpID(prompt, arg.get("instanceId"));
        } catch (Throwable t) {
            throw new CommandContextException("ソート情報取得失敗\n" + t.toString(), t);
        }

        for (LayerBlock layerBlock : sortList) {
            // Cleared first so a status left from an earlier sort cannot satisfy the null check
            // below.
            layerBlock.setPortStatus(null);
            // module/port part of the interface name, e.g. "13/1"
            Pattern block = Pattern.compile(".*?([0-9]+/[0-9]+).*");
            Matcher matcher = block.matcher(layerBlock.getInterfaceName());
            String if_name = null;
            if (matcher.matches()) {
                if_name = matcher.group(1);
            }
            for (Catalyst6500SpantreePortState state : stateList) {
                // Names are compared by exact string equality. An interface name without a
                // digits/digits part leaves if_name null, matches no state and ends in the
                // exception below.
                if (state.getPortName().equals(if_name)) {
                    layerBlock.setPortStatus(state.getStatus());
                    break;
                }
            }
            if (layerBlock.getPortStatus() == null) {
                throw new CommandContextException("ポート状態取得失敗\n" + layerBlock.getInterfaceName());
            }
        }

        Collections.sort(sortList, this);
        return sortList;
    }

    /**
     * Direction takes precedence over port state: e.g. an uplink in blocking state still sorts
     * before a forwarding sibling.
     */
    public int compare(LayerBlock layer1, LayerBlock layer2) {
        if (layer1.getLinkDirection().equals(layer2.getLinkDirection())) {
            return comarePortStatus(layer1, layer2);
        } else {
            return compareLinkDirection(layer1, layer2);
        }
    }

    private int compareLinkDirection(LayerBlock layer1, LayerBlock layer2) {

        // Rank is uplink, then sibling, then anything else; two values that are neither uplink nor
        // sibling compare equal.
        if (layer1.getLinkDirection().equals("uplink")) {
            return -1;
        }
        if (layer2.getLinkDirection().equals("uplink")) {
            return 1;
        }
        if (layer1.getLinkDirection().equals("sibling")) {
            return -1;
        }
        if (layer2.getLinkDirection().equals("sibling")) {
            return 1;
        }
        return 0;
    }

    private int comarePortStatus(LayerBlock layer1, LayerBlock layer2) {

        // Forwarding ports come first within one direction, e.g. forwarding 4/1 before blocking
        // 2/1 although 2/1 is the smaller name.
        if (layer1.getPortStatus().equals(layer2.getPortStatus())) {
            return compareInterfaceName(layer1, layer2);
        }
        // Two different states, neither of them forwarding, are ordered by name.
        if (layer1.getPortStatus().equals("forwarding")) {
            return -1;
        }
        if (layer2.getPortStatus().equals("forwarding")) {
            return 1;
        }
        return compareInterfaceName(layer1, layer2);
    }

    private int compareInterfaceName(LayerBlock layer1, LayerBlock layer2) {
        // Plain string order, so "10/1" sorts before "2/1" because '1' is less than '2'.
        return layer1.getInterfaceName().compareTo(layer2.getInterfaceName());
    }

    public void check(LayerGroup group, IpinfraDataStore ds) throws DocumentException {

        List<LayerBlock> layerBlocks = group.getLayerBlocks();
        StringBuffer error = new StringBuffer();

        Map<String, String> args = group.getArguments();
        if (!args.containsKey("instanceId") || args.get("instanceId").length() == 0) {
            error.append("MISTPインスタンスIDが指定されていません。\n");
        }

        // Problems in each block are gathered under that block's name, so one exception reports
        // every faulty block in the group.
        for (LayerBlock block : layerBlocks) {
            StringBuffer buf = new StringBuffer();

            String port = block.getInterfaceName();
            if (port.length() == 0) {
                buf.append("if_nameが指定されていません。\n");
            }

            String dir = block.getLinkDirection();
            if (dir.length() == 0) {
                buf.append("link_directionが指定されていません。\n");
            } else if (!dir.matches("uplink|downlink|sibling")) {
                buf.append("link_directionの値が不正です：" + dir + "\n");
            }

            if (buf.length() > 0) {
                error.append(block.getName() + "\n");
                error.append(buf);
            }
        }

        if (error.length() > 0) {
            error.insert(0, "レイヤグループ" + group.getGroupNumber() + " チェックNG\n");
            throw new DocumentException(error.toString());
        }
    }

}
